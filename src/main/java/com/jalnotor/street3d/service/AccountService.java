/*
 * Serves as LoginPresenter's view. Each public method stores the caller's Runnable and starts a
 * presenter request, and the presenter's callbacks finish the chain. A login success saves the
 * token and then asks for member info. The login Runnable runs only once that info is stored as
 * JSON.
 */
package com.jalnotor.street3d.service;

import android.content.Context;

import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.base.AppHelper;
import com.jalnotor.street3d.entity.AppLoginBody;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.network.presenter.LoginPresenter;
import com.jalnotor.street3d.util.AppConstants;
import com.jalnotor.street3d.util.JsonUtils;
import com.jalnotor.street3d.util.SpUtil;

/**
 * 账号操作：验证码、短信登录、微信登录。登录成功后先保存 token，再拉取会员信息并保存，
 * 都完成后才回调调用方。失败的消息直接 toast，不回调。
 */
public class AccountService implements LoginPresenter.LoginView {
    private final Context context;
    private final LoginPresenter presenter;
    private Runnable verifyCodeCallback;
    private Runnable loginCallback;

    public AccountService(Context context) {
        this.context = context;
        this.presenter = new LoginPresenter(this, context);
    }

    public void sendVerifyCode(String phone, Runnable callback) {
        // There is one pending callback per kind, so a second request made before the first
        // answers replaces it, and both answers run the newer Runnable.
        verifyCodeCallback = callback;
        presenter.fetchVerifyCode(phone);
    }

    public void login(AppLoginBody body, Runnable callback) {
        loginCallback = callback;
        presenter.login(body);
    }

    /**
     * 用微信授权返回的 code 登录。
     */
    public void loginWithWx(String wxCode, Runnable callback) {
        loginCallback = callback;
        presenter.loginWithWx(wxCode);
    }

    @Override
    public void onVerifyCode(String verifyCode) {
        // The code itself is not used, and sendVerifyCode must already have set the callback.
        verifyCodeCallback.run();
    }

    @Override
    public void onLoginSuccess(String token) {
        AppHelper.saveToken(token);
        presenter.fetchUserInfo();
    }

    @Override
    public void onUserInfo(AppMember member) {
        SpUtil.putString(context, AppConstants.PreferenceKeys.MEMBER_INFO_KEY, JsonUtils.toJson(member));
        loginCallback.run();
    }

    @Override
    public void onMessage(String msg) {
        ToastUtil.showToast(context, msg);
    }
}
