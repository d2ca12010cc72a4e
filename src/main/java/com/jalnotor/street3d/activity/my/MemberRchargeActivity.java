/*
 * Lets a logged-in user pick a recharge option and pay for it through Alipay or WeChat. Options
 * come from local storage or, when none are stored, from the server; the list click handler leaves
 * only the clicked option marked selected and held in selectedSetting. The start button opens a
 * popup whose choice requests a server-built order for that option. The Alipay path runs the
 * payment on a worker thread and posts the result back to handler, while the WeChat path sends a
 * PayReq to the WeChat app. After a reported Alipay success, refreshMemberInfo reloads the member,
 * saves it, broadcasts the change and closes the screen.
 */
package com.jalnotor.street3d.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.infrastructure.util.LogUtil;
import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.adapter.my.RechargeAdapter;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.RechargeSetting;
import com.jalnotor.street3d.helper.BroadcastHelper;
import com.jalnotor.street3d.network.BaseReponse;
import com.jalnotor.street3d.network.RequestObserver;
import com.jalnotor.street3d.network.RetrofitManager;
import com.jalnotor.street3d.ui.RechargePopup;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.DateUtil;
import com.jalnotor.street3d.util.DialogUtils;
import com.jalnotor.street3d.util.JsonUtils;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.StatusBarUtils;
import com.jalnotor.street3d.util.StringUtils;
import com.jalnotor.street3d.wxapi.WxPayHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import api.MemberPayApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 会员充值页面
 */
public class MemberRchargeActivity extends MyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EasyPermissions.PermissionCallbacks {
	/**
	 * The what code that marks a message carrying the Alipay result map from the worker thread.
	 */
	private static final int MSG_PAY_RESULT = 100;
	private ImageView backButton;
	ListView         rechargeListView;
	AppMember        member;
	Button           startRechargeButton;
	// 微信
	private IWXAPI           wxApi;
	// 充值列表
	List<RechargeSetting>  rechargeSettings = new ArrayList<>();
	/**
	 * Built over the same rechargeSettings list, so changes to that list or to an item's selected
	 * flag appear only after notifyDataSetChanged.
	 */
	private RechargeAdapter   adapter;
	// 当前选中的充值选项
	private RechargeSetting   selectedSetting;
	/**
	 * Replaced by each showPayPopup call and dismissed in onPayTypeSelected once a pay type is
	 * chosen.
	 */
	private RechargePopup     payPopup;
	
	/**
	 * Sends the selected option's id and actual price to get an Alipay order string. It expects
	 * the progress dialog opened by onPayTypeSelected to be showing and dismisses it on each
	 * failure path; on success the dialog stays up until handler receives the payment result.
	 */
	private void requestAlipayOrder() {
		// 获得订单信息字符串
		RetrofitManager.getInstance()
				.create(MemberPayApi.class)
				.createAlipayOrder(selectedSetting.getSettingId(), selectedSetting.getActualPrice().toEngineeringString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RequestObserver<String>() {
					
					@Override
					public void onFailure(BaseReponse reponse) {
						dismissProgressDialog();
						ToastUtil.showToast(MemberRchargeActivity.this, "获得订单信息错误，请联系管理员");
					}
					
					@Override
					public void handleError(Throwable e, boolean isServiceError) {
						dismissProgressDialog();
						ToastUtil.showToast(MemberRchargeActivity.this,"获得订单信息错误，请联系管理员");
					}
					
					@Override
					public void onSuccess(BaseReponse<String> response) {
						String  orderInfo           = response.getData();
						LogUtil.d("RchargeActivity生成支付宝订单字符：", orderInfo);
						if (StringUtils.isEmpty(orderInfo)) {
							dismissProgressDialog();
							ToastUtil.showToast(MemberRchargeActivity.this,"生成支付订单失败，请重试");
							return;
						}
						// PayTask.payV2 blocks while the payment runs, so it is run on a new
						// thread instead of the main thread, and its result map travels back as a
						// Message.
						Runnable          payRunnable       = () -> {
	                          /*
	                              调用支付接口
	                           */
							PayTask             alipay  = new PayTask(MemberRchargeActivity.this);
							Map<String, String> resultMap    = alipay.payV2(orderInfo, true);
							Message             msg       = new Message();
							msg.what = MSG_PAY_RESULT;
							msg.obj=resultMap;
							// The message goes through the base activity's handler; the
							// handler(Message) override below picks it out by MSG_PAY_RESULT.
							handler.sendMessage(msg);
						};
						new Thread(payRunnable).start();
					}
				});
	}
	
	/**
	 * 支付成功后刷新会员资料并关闭 activity；WXPayEntryActivity 在微信支付成功后也用它。
	 */
	public static void refreshMemberInfo(Activity activity, RechargeSetting selectedSetting){
		Dialog dialog = DialogUtils.createProgressDialog(activity, "支付成功，刷新中...");
		dialog.show();
		// 重新刷新会员资料
		RetrofitManager.getInstance()
				.create(MemberPayApi.class)
				.getMemberInfo()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RequestObserver<AppMember>() {
					@Override
					public void onFailure(BaseReponse reponse) {
						dialog.dismiss();
						ToastUtil.showToast(activity, "刷新失败，请重新登录");
					}
					
					@Override
					public void handleError(Throwable e, boolean isServiceError) {
						dialog.dismiss();
						ToastUtil.showToast(activity, "刷新失败，请重新登录");
					}
					
					@Override
					public void onSuccess(BaseReponse<AppMember> response) {
						dialog.dismiss();
						AppMember member = response.getData();
						// When the server does not yet show membership, the member is updated
						// locally from the option bought. The new expiry is the base time plus
						// monthsAdd months plus one day; the base is now for a non-member and the
						// stored expiry (or now if absent) otherwise. Example: isMember "Y" with
						// an expiry on the 10th and a 3-month option gives the 11th, three months
						// later.
						if (!member.verifyIsMember()){
							// 这种情况，表示服务器还没刷新
							LogUtil.d(MemberRchargeActivity.class.getName(), "支付宝-支付成功之后，服务器还未刷新");
							// 执行手动修改
							String settingName = selectedSetting == null ? "普通会员" : selectedSetting.getName();
							Integer monthsAdd = selectedSetting == null ? 1 : selectedSetting.getMonthsAdd();
							Date expirationTime = member.getExpirationTime() == null ? new Date() : member.getExpirationTime();
							Date baseTime = !member.getIsMember().equals("Y") ? new Date() : expirationTime;
							Date handleExpiration = DateUtil.addDays(
									DateUtil.addMonths(baseTime,monthsAdd == null ? 1 : monthsAdd),1);
							
							member.setIsMember("Y");
							member.setMemberType(selectedSetting.getSettingCode());
							member.setMemberTypeName(settingName);
							member.setExpirationTime(handleExpiration);
						}
						// 保存会员信息
						SpUtil.putString(activity,"KEY_MEMBER_INFO", JsonUtils.toJson(member));
						// 发送会员信息改变广播
						BroadcastHelper.getInstance().sendMemberInfoChange();
						
						// Only the activity passed in is finished, and only on success; on failure
						// it stays open after the toast.
						activity.finish();
					}
				});
	}
	
	public static void start(Context context) {
		context.startActivity(new Intent(context, MemberRchargeActivity.class));
	}
	
	/**
	 * The progress dialog is shown before the request so the order callbacks can dismiss it. "1"
	 * requests an Alipay order and "2" a WeChat one; any other value starts no request.
	 */
	private void onPayTypeSelected(String payType){
		showProgressDialog("支付中");
		payPopup.dismiss();
		if (payType.equals("1")){
			requestAlipayOrder();
		}else if (payType.equals("2")){
			requestWechatOrder();
		}
	}
	
	private void showPayPopup() {
		// The popup hands the chosen pay type string back to onPayTypeSelected.
		payPopup = new RechargePopup(this, selectedSetting, payType -> onPayTypeSelected(payType));
		// Anchored to the root layout view and shown at the bottom centre with no offset.
		payPopup.showAtLocation((View) findViewById(R.id.member_recharge_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Requests a WeChat order for the selected option; the server's JSON reply is copied field by
	 * field into a PayReq and sent to the WeChat app. The progress dialog is dismissed on every
	 * path, including just after the request is sent, since no result comes back through handler
	 * on this path.
	 */
	private void requestWechatOrder() {
		/**
		 * 微信支付
		 */
		RetrofitManager.getInstance()
				.create(MemberPayApi.class)
				.createWechatOrder(selectedSetting.getSettingId(),
						selectedSetting.getActualPrice().toEngineeringString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RequestObserver<String>() {
					
					@Override
					public void onFailure(BaseReponse reponse) {
						dismissProgressDialog();
						ToastUtil.showToast(MemberRchargeActivity.this,"获得订单信息错误，请联系管理员");
					}
					
					@Override
					public void handleError(Throwable e, boolean isServiceError) {
						dismissProgressDialog();
						ToastUtil.showToast(MemberRchargeActivity.this,"获得订单信息错误，请联系管理员");
					}
					
					@Override
					public void onSuccess(BaseReponse<String> response) {
						String  orderInfo           = response.getData();
						LogUtil.d("RchargeActivity生成微信订单字符：", orderInfo);
						if (StringUtils.isEmpty(orderInfo)) {
							dismissProgressDialog();
							ToastUtil.showToast(MemberRchargeActivity.this, "生成微信订单失败");
							return;
						}
						// Parsed as a raw Map and each field is cast to String, so the server has
						// to send every one of these values as a JSON string, timeStamp included.
						Map             orderMap = JsonUtils.fromJson(orderInfo, Map.class);
						PayReq wptPay            = new PayReq();
						wptPay.appId = (String) orderMap.get("appId");
						wptPay.partnerId = (String) orderMap.get("partnerId");
						wptPay.prepayId = (String) orderMap.get("prepayId");
						wptPay.packageValue = (String) orderMap.get("packageValue");
						wptPay.nonceStr = (String) orderMap.get("nonceStr");
						wptPay.timeStamp = (String) orderMap.get("timeStamp");
						wptPay.sign = (String) orderMap.get("sign");
						
						wxApi.sendReq(wptPay);
						// Keeps the option being paid for in WxPayHelper's static field once the
						// request has been sent.
						WxPayHelper.paySetting = selectedSetting;
						dismissProgressDialog();
					}
				});
	}
	
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Only request code 1001 sets a rationale and opens the settings dialog; denials for any
		// other code do nothing.
		boolean showRationale = false;
		AppSettingsDialog.Builder builder =  new AppSettingsDialog.Builder(this)
               .setTitle("请开启权限");
		switch (requestCode) {
			case 1001:
				builder.setRationale("为了使您能够通过本机号码登录，需要读取本机号码权限，是否前往开启？");
				showRationale = true;
				break;
		}
		if (showRationale) {
			builder.setPositiveButton("前往开启").build().show();
		}
	}
	//权限回调
	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		Log.e(tag, "onPermissionsGranted 授权成功回调！requestCode: -" + requestCode);
	
	}
	
	@Override
	protected void handler(Message message) {
		// The dialog is dismissed for any message, before the what code is checked.
		dismissProgressDialog();
		if (message.what == MSG_PAY_RESULT){
			Map<String,String> resultMap =  (Map<String, String>) message.obj;
			/*
            对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
			String                          resultStatus    = resultMap.get("resultStatus");
			LogUtil.d(MemberRchargeActivity.class.getName()+"支付结果：", JsonUtils.toJson(resultMap));
			// Only "9000" leads to the member refresh; "8000" and every other code just show a
			// toast and leave the page open for another try.
			if (resultStatus.equals("9000")) {
				ToastUtil.showToast(this,"支付成功");
				// 重新刷新会员资料
				refreshMemberInfo(this, selectedSetting);
			} else {
				//判断resultStatus 为非"9000"则代表可能支付失败
				//"8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				if (resultStatus.equals("8000")) {
					ToastUtil.showToast(this,"支付结果确认中");
				} else {
					//其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					ToastUtil.showToast(this,"支付失败，请重试");
				}
			}
		}
	}
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.member_recharge);
		StatusBarUtils.initStatusBar(this);
		StatusBarUtils.applyStatusBarStyle(this);
		// 获得微信接口
		wxApi = WxPayHelper.getWxApi(this);
		// 获得本地会员
		member = SpUtil.getObject(this,"KEY_MEMBER_INFO", AppMember.class);
		// 获得充值项
		List<RechargeSetting> localRechargeSettings = SpUtil.getList(this,"KEY_RECHARGE_SETTING", RechargeSetting.class);
		// Stored options are used as they are and the first one starts selected; with nothing
		// stored the list stays empty until the request below fills it.
		if (localRechargeSettings != null){
			rechargeSettings.addAll(localRechargeSettings);
			selectedSetting = rechargeSettings.get(0);
			selectedSetting.setSelected(true);
		}
		// 获得布局
		backButton = findViewById(R.id.title_back_button);
		rechargeListView = findViewById(R.id.recharge_listview);
		startRechargeButton = findViewById(R.id.start_recharge_button);
		// 添加事件
		backButton.setOnClickListener(this);
		startRechargeButton.setOnClickListener(this);
		// 添加适配器
		adapter = new RechargeAdapter(this, rechargeSettings);
		rechargeListView.setAdapter(adapter);
		
		rechargeListView.setOnItemClickListener(this);
		// 获得充值列表
		if (rechargeSettings == null || rechargeSettings.size() == 0) {
			RetrofitManager.getInstance()
					.create(api.RechargeSettingApi.class)
					.getRechargeSettings()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new RequestObserver<List<RechargeSetting>>() {
						@Override
						public void onSuccess(BaseReponse<List<RechargeSetting>> response) {
							List<RechargeSetting> data = response.getRows();
							rechargeSettings.addAll(data);
							// The first server row becomes the default selection, as on the stored
							// path.
							selectedSetting = rechargeSettings.get(0);
							selectedSetting.setSelected(true);
							
							SpUtil.putObject(MemberRchargeActivity.this,"KEY_RECHARGE_SETTING",data);
							adapter.notifyDataSetChanged();
						}
						
						// Failures and errors are ignored, leaving the option list empty.
						@Override
						public void onFailure(BaseReponse reponse) {
						}
						
						@Override
						public void handleError(Throwable e, boolean isServiceError) {
						}
					});
		}else {
			// The adapter already holds the stored items, so this only redraws the list.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps that AppUtils.isDoubleClickView flags as repeats are dropped before any action.
		if (AppUtils.isDoubleClickView(v)) {
			return;
		}
		switch (v.getId()){
			case R.id.title_back_button:
				// The back button reuses the key-down back handling instead of calling finish
				// directly.
				MemberRchargeActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_UNKNOWN));
				break;
			case R.id.start_recharge_button:
				// When checkLoginAndRedirect returns false the pay popup is not shown.
				if (!AppUtils.checkLoginAndRedirect(this)){
					return;
				}
				showPayPopup();
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/*
        修改点击
         */
		for (RechargeSetting rechargeSetting : rechargeSettings) {
			rechargeSetting.setSelected(false);
		}
		selectedSetting = rechargeSettings.get(position);
		selectedSetting.setSelected(true);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.e(tag, "onRequestPermissionsResult 授权回调 requestCode：" + requestCode);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this activity
		// with the results.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

}
