/*
 * Drives app start-up: after setting the layout and recording the install channel, it either shows
 * the service-agreement dialog or goes straight to SDK set-up, then runs a chain of network steps
 * before opening the main screen. The chain is initSdks, then init (an OkHttp GET of
 * AppConfig.initUrl whose data becomes the server config), then loadRechargeSettings, then
 * loadMemberInfo, then navigateToMain, and each step starts the next one from its own callback, so
 * the order is fixed. Recharge settings and member info are cached in SpUtil under string keys. A
 * failed or unsuccessful start-up request stops the chain: a network failure ends in a dialog that
 * exits the app, and a non-success reply or parsing error only shows a toast.
 */
package com.jalnotor.street3d.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import api.MemberApi;
import api.RechargeSettingApi;

import com.infrastructure.util.LogUtil;
import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.activity.my.PrivacyActivity;
import com.jalnotor.street3d.activity.my.UserAgreementActivity;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.base.AppHelper;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.ConfigBean;
import com.jalnotor.street3d.entity.RechargeSetting;
import com.jalnotor.street3d.entity.enums.MyChannelEnum;
import com.jalnotor.street3d.network.BaseReponse;
import com.jalnotor.street3d.network.RequestObserver;
import com.jalnotor.street3d.network.RetrofitManager;
import com.jalnotor.street3d.ui.dialog.CustomDialog;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.JsonUtils;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.StatusBarUtils;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Splash screen that stays visible until the whole start-up chain reaches navigateToMain.
 */
public class SplashScreenActivity extends MyBaseActivity {
    private final String TAG = "SplashScreenActivity";
    private ImageView logoView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.splash_screen);
        StatusBarUtils.setStatusBar(this);
        // The channel string is parsed into the enum and kept in static AppConfig state; initSdks
        // reads the same raw string again to hand to UMeng.
        AppConfig.channel = MyChannelEnum.enumValue(AppUtils.getChannel(this));
        LogUtil.e("渠道：" + String.valueOf(AppConfig.channel));
        // When the flag reads true, SDK set-up and the start-up request wait until the user
        // presses "agree". onAgreeClicked stores false, so agreeing once sends later launches
        // straight to initSdks.
        if (SpUtil.getBoolean(this, "KEY_IS_FIRST_IN_STREET3D")) {
            showAgreementDialog();
        } else {
            initSdks();
        }
    }

    /**
     * Sends the start-up config request with OkHttp's enqueue, so its callbacks run on an OkHttp
     * worker thread; that is why every UI action inside them is wrapped in runOnUiThread.
     * Redirects, including switches between HTTP and HTTPS, are followed, and the connect and read
     * phases each give up after 10 seconds, which ends in onFailure.
     */
    private void init() {
        try {
            //建立okhttpclient对象
            OkHttpClient client = new OkHttpClient.Builder()
                    .followRedirects(true)
                    //设置重定向
                    .followSslRedirects(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
            //Get方式提交
            //创建Request对象。创建一个Request
            Request request = new Request.Builder()
                    .get()
                    .url(AppConfig.initUrl)
                    .build();
            //得到Call对象
            Call call = client.newCall(request);
            //执行Call
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection problems and timeouts arrive here; the dialog has to be built on
                    // the UI thread.
                    runOnUiThread(() -> showNetworkError(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String body;
                    try {
                        // A response body can be read only once, so its text is kept in a local
                        // before parsing.
                        body = response.body().string();
                        BaseReponse reponse = JsonUtils.fromJson(body, BaseReponse.class);
                        if (reponse.isSuccess()) {
                            // After the first parse the data is a generic object, so it is turned
                            // back into JSON and parsed again as ConfigBean. loadRechargeSettings
                            // is called from the worker thread, but it only subscribes, and
                            // observeOn delivers its results on the main thread.
                            AppConfig.applyServerConfig(JsonUtils.fromJson(JsonUtils.toJson(reponse.getData()), ConfigBean.class));
                            loadRechargeSettings();
                        } else {
                            runOnUiThread(() -> notifyInitFailed());
                        }
                    } catch (Exception e) {
                        // Any exception from reading, parsing or applying the config is logged and
                        // reported through AppHelper, then a toast is shown. The chain stops here,
                        // so the splash screen stays open.
                        LogUtil.d(TAG, "请求初始化异常 onResponse >> " + e.getMessage());
                        AppHelper.reportError("请求初始化异常 onResponse >> " + e.getMessage());
                        runOnUiThread(() -> notifyInitError());
                    }
                }

                // Both buttons exit the app, and back presses and outside touches can't dismiss
                // the dialog, so the user can't continue without a start-up config.
                private void showNetworkError(IOException e) {
                    LogUtil.d(tag, "请求初始化方法错误 onFailure  >>  " + e.getMessage());
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                    builder.setTitle("")
                            .setMessage("网络请求错误，请确认是否连接网络。")
                            .setNegativeButton("取消", this::exitOnNegative)
                            .setPositiveButton("确定", this::exitOnPositive);
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }

                private void exitOnNegative(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MyBaseApplication.getInstance().exitApp();
                }

                private void exitOnPositive(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MyBaseApplication.getInstance().exitApp();
                }

                private void notifyInitFailed() {
                    ToastUtil.showToast(MyBaseApplication.getInstance(), "初始化失败！");
                }

                private void notifyInitError() {
                    ToastUtil.showToast(MyBaseApplication.getInstance(), "初始化失败！");
                }
            });
        } catch (Exception e) {
            // This handles failures while the client or request is being built, for example when
            // Request.Builder rejects an invalid initUrl; nothing has been sent at that point.
            runOnUiThread(() -> showInitError(e));
        }
    }

    private void showInitError(Exception e) {
        LogUtil.d(TAG, "请求初始化方法错误 init >> " + e.getMessage());
        ToastUtil.showToast(MyBaseApplication.getInstance(), "初始化失败！");
    }

    /**
     * The info text is made of the formatted intro with the app name, the agreement text as one
     * link, "和", the privacy text as a second link, and the closing text. The "disagree" button
     * ends the app, and the "agree" button goes on with start-up.
     */
    private void showAgreementDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("服务协议和隐私政策");
        builder.setCancelButton("不同意并关闭", this::onDisagreeClicked);
        builder.setConfirmButton("同 意", this::onAgreeClicked);
        //协议
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.login_checkbox_xieyi_text));
        ClickableSpan xy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(UserAgreementActivity.class);
            }
        };
        // The span covers the whole string, from 0 to its length, so the full phrase can be
        // tapped. EXCLUSIVE_EXCLUSIVE keeps text appended next to it outside the link.
        spannableString.setSpan(xy, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私
        SpannableString privacyspannableString = new SpannableString(getResources().getString(R.string.login_checkbox_yinsi_text));
        ClickableSpan ys = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(PrivacyActivity.class);
            }
        };
        privacyspannableString.setSpan(ys, 0, privacyspannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView info = builder.getInfoView();
        // frist_login_des_1 is a format string that takes the app name as its argument.
        info.setText(String.format(getResources().getString(R.string.frist_login_des_1), getResources().getString(R.string.app_name)));
        info.append(spannableString);
        info.append("和");
        info.append(privacyspannableString);
        info.append(getResources().getString(R.string.frist_login_des_2));
        // Without LinkMovementMethod the spans are still drawn, but taps never reach their
        // onClick.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    private void onAgreeClicked(View view) {
        // 点击“同意”按钮时调用
        SpUtil.putBoolean(this, "KEY_IS_FIRST_IN_STREET3D", false);
        initSdks();
    }

    private void onDisagreeClicked(View view) {
        // 点击“不同意并关闭”按钮时调用
        finish();
        // Declining ends the app before any SDK is set up or any request is sent.
        MyBaseApplication.getInstance().exitApp();
    }

    /**
     * 初始化sdk
     */
    private void initSdks() {
        // In debug builds AppHelper and UMeng are never initialised, but init still runs, so the
        // start-up request is made either way.
        if (!AppConfig.isDebug) {
            AppHelper.init(this);
            UMConfigure.setLogEnabled(AppConfig.isDebug);
            String channel = AppUtils.getChannel(this);
            // UMeng gets the raw channel string from AppUtils and the phone device type.
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY",
                    channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        }
        //初始化
        init();
    }

    /**
     * 加载充值配置
     */
    private void loadRechargeSettings() {
        // The settings are fetched on the IO scheduler and handled on the main thread. Error,
        // success and non-success replies all go on to loadMemberInfo, so this step never stops
        // start-up, and only a success replaces the cached list.
        Observable<BaseReponse<List<RechargeSetting>>> listObservable = RetrofitManager.getInstance().create(RechargeSettingApi.class).getRechargeSettings();
        listObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<List<RechargeSetting>>() {

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        loadMemberInfo();
                    }

                    @Override
                    public void onSuccess(BaseReponse<List<RechargeSetting>> reponse) {
                        List<RechargeSetting> rows = reponse.getRows();
                        // The list comes from getRows, not getData, and overwrites whatever was
                        // cached under this key.
                        SpUtil.putObject(SplashScreenActivity.this, "KEY_RECHARGE_SETTING", rows);
                        loadMemberInfo();
                    }

                    @Override
                    public void onFailure(BaseReponse response) {
                        // On a non-success reply the server message is shown and the earlier
                        // cached settings are kept.
                        ToastUtil.showToast(SplashScreenActivity.this, response.getMsg());
                        loadMemberInfo();
                    }
                });
    }

    /**
     * 加载会员信息
     */
    private void loadMemberInfo() {
        // Only a logged-in user's profile is fetched; otherwise start-up goes straight to the main
        // screen.
        if (AppUtils.isLoggedIn(this)) {
            Observable<BaseReponse<AppMember>> memberObservable = RetrofitManager.getInstance().create(MemberApi.class).getMemberInfo();
            memberObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestObserver<AppMember>() {
                        @Override
                        public void handleError(Throwable e, boolean isServiceError) {
                            // On a transport error both the cached profile and the token are
                            // cleared before the main screen opens.
                            SpUtil.putString(SplashScreenActivity.this, "KEY_MEMBER_INFO", null);
                            SpUtil.putString(SplashScreenActivity.this, "KEY_MEMBER_TOKEN", null);
                            navigateToMain();
                        }

                        @Override
                        public void onSuccess(BaseReponse<AppMember> reponse) {
                            AppMember info = reponse.getData();
                            // A success with no data clears both keys, the same as a failure. A
                            // non-null member overwrites only the profile, stored as JSON, and
                            // leaves the token as it is.
                            if (info == null) {
                                SpUtil.putString(SplashScreenActivity.this, "KEY_MEMBER_INFO", null);
                                SpUtil.putString(SplashScreenActivity.this, "KEY_MEMBER_TOKEN", null);
                            } else {
                                String infoData = JsonUtils.toJson(info);
                                SpUtil.putString(SplashScreenActivity.this, "KEY_MEMBER_INFO", infoData);
                            }
                            navigateToMain();
                        }

                        @Override
                        public void onFailure(BaseReponse response) {
                            SpUtil.putString(SplashScreenActivity.this, "KEY_MEMBER_INFO", null);
                            SpUtil.putString(SplashScreenActivity.this, "KEY_MEMBER_TOKEN", null);
                            navigateToMain();
                        }
                    });
        } else {
            navigateToMain();
        }
    }

    /**
     * 进入主页
     */
    private void navigateToMain() {
        startActivity(MainActivity.class);
        // Finishing here takes the splash screen off the back stack, so pressing back on the main
        // screen does not return to it.
        finish();
    }
}
