/*
 * Runs the login screen's network calls: fetching a verification code, logging in with a phone
 * body or a Wx code, and loading the member profile. Each method builds a MemberApi call from the
 * shared Retrofit, runs it on io, returns to the main thread and reports through the LoginView
 * held since construction. Server failures forward the server message to onMessage, while
 * transport errors send a fixed text per method.
 */
package com.jalnotor.street3d.network.presenter;

import android.content.Context;

import api.MemberApi;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.entity.AppLoginBody;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.network.BaseReponse;
import com.jalnotor.street3d.network.RequestObserver;
import com.jalnotor.street3d.network.RetrofitManager;
import com.jalnotor.street3d.network.model.WxLoginRequstBody;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.DeviceInfoUtils;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginPresenter {

    public interface LoginView {
        void onVerifyCode(String verifyCode);

        void onLoginSuccess(String token);

        void onUserInfo(AppMember member);

        void onMessage(String msg);
    }

    private LoginView view;
    private Context context;

    public LoginPresenter(LoginView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * 获取用户信息
     */
    public void fetchUserInfo() {
        // The request adds no token itself. The header interceptor attaches Authorization from the
        // stored KEY_MEMBER_TOKEN, and leaves it off when none is stored.
        RetrofitManager.getInstance()
                .create(MemberApi.class)
                .getMemberInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<AppMember>() {

                    @Override
                    public void onFailure(BaseReponse tBaseReponse) {
                        view.onMessage(tBaseReponse.getMsg());
                    }

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        view.onMessage("获取用户信息失败！");
                    }

                    @Override
                    public void onSuccess(BaseReponse<AppMember> rsp) {
                        view.onUserInfo(rsp.getData());
                    }
                });
    }

    public void login(AppLoginBody body) {
        // Channel, version and tenant id are overwritten on every call, so values the caller set
        // on them are replaced. Version 1.2.5 and the tenant id from AppConfig.cacheVersion match
        // the appVersion and tenantId headers.
        body.setAppChannel(AppUtils.getChannel(MyBaseApplication.getInstance()));
        body.setAppVersion("1.2.5");
        body.setTenantId(String.valueOf(AppConfig.cacheVersion));
        // The last stored location is used only when non-empty; otherwise whatever address the
        // body already holds stays.
        String address = SpUtil.getString(MyBaseApplication.getInstance(), "KEY_STREE3D_LAST_LOCAL");
        if (StringUtils.isNotEmpty(address)) {
            body.setAddress(address);
        }
        // Device info is gathered on the calling thread, before the request is scheduled on io.
        body.setTerminalInfos(DeviceInfoUtils.getDeviceInfo(MyBaseApplication.getInstance()));
        RetrofitManager.getInstance()
                .create(MemberApi.class)
                .login(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<String>() {

                    @Override
                    public void onFailure(BaseReponse tBaseReponse) {
                        view.onMessage(tBaseReponse.getMsg());
                    }

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        view.onMessage("登录失败");
                    }

                    @Override
                    public void onSuccess(BaseReponse<String> rsp) {
                        view.onLoginSuccess(rsp.getData());
                    }
                });
    }

    public void loginWithWx(String wxCode) {
        // Builds its own body with channel, version, address and device info as login does, but
        // sets no tenant id; the tenant still travels in the tenantId header.
        WxLoginRequstBody body = new WxLoginRequstBody();
        body.setCode(wxCode);
        body.setAppChannel(AppUtils.getChannel(MyBaseApplication.getInstance()));
        body.setAppVersion("1.2.5");
        String address = SpUtil.getString(MyBaseApplication.getInstance(), "KEY_STREE3D_LAST_LOCAL");
        if (StringUtils.isNotEmpty(address)) {
            body.setAddress(address);
        }
        body.setTerminalInfos(DeviceInfoUtils.getDeviceInfo(MyBaseApplication.getInstance()));
        RetrofitManager.getInstance()
                .create(MemberApi.class)
                .loginByWx(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<String>() {

                    @Override
                    public void onFailure(BaseReponse tBaseReponse) {
                        view.onMessage(tBaseReponse.getMsg());
                    }

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        view.onMessage("登录失败");
                    }

                    @Override
                    public void onSuccess(BaseReponse<String> rsp) {
                        view.onLoginSuccess(rsp.getData());
                    }
                });
    }

    /**
     * The server's data string is passed to onVerifyCode unchanged. A second call made while an
     * identical URL is still in flight is cancelled by the header interceptor and ends in
     * 获取验证码失败！.
     */
    public void fetchVerifyCode(String telephone) {
        RetrofitManager.getInstance()
                .create(MemberApi.class)
                .getVerifyCode(telephone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<String>() {

                    @Override
                    public void onFailure(BaseReponse tBaseReponse) {
                        view.onMessage(tBaseReponse.getMsg());
                    }

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        view.onMessage("获取验证码失败！");
                    }

                    @Override
                    public void onSuccess(BaseReponse<String> rsp) {
                        view.onVerifyCode(rsp.getData());
                    }
                });
    }
}
