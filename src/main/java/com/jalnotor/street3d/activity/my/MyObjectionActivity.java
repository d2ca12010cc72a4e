/*
 * Collects feedback text and an email and submits them, with device details, for the logged-in
 * user. initContentView picks the title by channel, attaches a 500-character length watcher with a
 * counter, shows the customer-service link only for channel vv with kfShow on, and gathers device
 * data into extraInfo. The title bar's end button leads to onClick, which reads the stored member
 * again, adds the email to extraInfo and sends it as JSON in the objection's remark.
 */
package com.jalnotor.street3d.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.infrastructure.util.ToastUtil;
import com.infrastructure.util.VersionUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.base.AppHelper;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.Objection;
import com.jalnotor.street3d.entity.enums.MyChannelEnum;
import com.jalnotor.street3d.network.BaseReponse;
import com.jalnotor.street3d.network.RequestObserver;
import com.jalnotor.street3d.network.RetrofitManager;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.TitleBarHelper;
import com.jalnotor.street3d.util.DeviceInfoUtils;
import com.jalnotor.street3d.util.DialogUtils;
import com.jalnotor.street3d.util.JsonUtils;
import com.jalnotor.street3d.util.TextLengthWatcher;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.StringUtils;
import com.jalnotor.street3d.wxapi.WxPayHelper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import api.ObjectionApi;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyObjectionActivity extends MyBaseActivity implements View.OnClickListener {
	EditText objectionEdit;
	EditText emailEdit;
	TextView openQqText;
	TextView maxLengthText;
	AppMember    member;
	/**
	 * Filled with device details once in initContentView; the email is added at each submit, then
	 * the whole map is serialised into the remark.
	 */
	Map extraInfo = new HashMap();
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.my_objection_layout);
		TitleBarHelper titleBarHelper = new TitleBarHelper();
		// Channel vv gets the customer-service title, every other channel the feedback title.
		titleBarHelper.bindTitle(this, AppConfig.channel == MyChannelEnum.vv ? "在线客服"
				: "意见反馈");
		// Passes this activity, whose onClick handles the end button as R.id.end_button.
		titleBarHelper.setEndButton(this,"提交");
		// 获得会员信息
		member = SpUtil.getObject(this,"KEY_MEMBER_INFO",AppMember.class);
		// 获得布局
		openQqText = findViewById(R.id.open_qq);
		objectionEdit = findViewById(R.id.objection_edit_et);
		emailEdit = findViewById(R.id.objection_email);
		maxLengthText = findViewById(R.id.maxlength_tv);
		// 记录长度
		maxLengthText.setText("0/500");
		objectionEdit.addTextChangedListener(new TextLengthWatcher(500,objectionEdit,maxLengthText));
		if (AppConfig.channel.equals(MyChannelEnum.vv) && AppConfig.kfShow)
			openQqText.setVisibility(View.VISIBLE);
		else
			openQqText.setVisibility(View.GONE);
		openQqText.setOnClickListener(v -> openCustomerServiceChat(v));

		// 获得设备信息
		try {
			String versionName = VersionUtil.getVersionName(this);
			String osVersion = DeviceInfoUtils.getOsVersion();
			String model = DeviceInfoUtils.getModel();
			String manufacturers = DeviceInfoUtils.getManufacturer();
			String deviceId = DeviceInfoUtils.getDeviceId(this);
			
			extraInfo.put("deviceId",deviceId);
			extraInfo.put("versionName",versionName);
			extraInfo.put("osVersion",osVersion);
			extraInfo.put("model",model);
			extraInfo.put("manufacturers",manufacturers);
		} catch (Exception e) {
			e.printStackTrace();
			AppHelper.logError("获得设备信息异常：", e);
		}
	}

	/**
	 * Opens the WeChat customer-service chat with the configured corp id and URL, only when the
	 * installed WeChat reports an API level at or above the fixed threshold; otherwise the tap
	 * does nothing.
	 */
	private void openCustomerServiceChat(View v) {
		IWXAPI iwxapi = WxPayHelper.getWxApi(this);
		int wxSdkVersion = iwxapi.getWXAppSupportAPI();
		if (wxSdkVersion >= 671090490) {
			WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
			req.corpId = AppConfig.kfCorpId;
			req.url = AppConfig.kfUrl;
			iwxapi.sendReq(req);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (AppUtils.isDoubleClickView(v)){
			return;
		}
		switch (v.getId()){
			case R.id.end_button:
				String objectionContent = objectionEdit.getText().toString();
				String email = emailEdit.getText().toString();
				// Login is checked after the fields are read but before anything is built or sent.
				if (!AppUtils.checkLoginAndRedirect(this)){
					return;
				}
				// Empty feedback text sends nothing and shows no message.
				if (StringUtils.isNotEmpty(objectionContent)){
					// Read from storage again at submit time instead of reusing the copy loaded in
					// initContentView.
					member = SpUtil.getObject(this,"KEY_MEMBER_INFO",AppMember.class);
					Objection objection = new Objection();
					objection.setMemberId(member.getMemberId());
					objection.setMemberPhone(member.getPhonenumber());
					objection.setObjectionContent(objectionContent);
					extraInfo.put("email",email);
					objection.setRemark(JsonUtils.toJson(extraInfo));
					showProgressDialog();
					RetrofitManager.getInstance()
							.create(ObjectionApi.class)
							.submitObjection(objection)
							.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
							.subscribe(new RequestObserver<String>() {
								@Override
								public void onFailure(BaseReponse reponse) {
									// Server-side failures show the server's message in a dialog;
									// other errors show only a toast.
									dismissProgressDialog();
									DialogUtils.showMessageDialog(MyObjectionActivity.this,"反馈失败！", reponse.getMsg());
								}
								@Override
								public void handleError(Throwable e, boolean isServiceError) {
									dismissProgressDialog();
									ToastUtil.showToast(MyObjectionActivity.this, "反馈失败！");
								}
								@Override
								public void onCompleted() {
									// Dismissed here as well as in the result callbacks, so the
									// dialog closes however the request ends.
									dismissProgressDialog();
								}
								@Override
								public void onSuccess(BaseReponse<String> response) {
									dismissProgressDialog();
									// Success closes the screen, with the toast wording chosen by
									// the same channel check as the title.
									String msg = AppConfig.channel == MyChannelEnum.vv ? "发送成功，稍后我们回复您" : "反馈成功";
									ToastUtil.showToast(MyObjectionActivity.this, msg);
									finish();
								}
							});
				}
				break;
		}
	}
}
