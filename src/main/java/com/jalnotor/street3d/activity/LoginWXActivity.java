/*
 * Offers WeChat login, a switch to SMS login and the agreement and privacy pages. WxLoginHelper is
 * registered when the screen is built. The WeChat button requires the agreement checkbox, then
 * hands login to the helper and closes this screen at once. Every finish reports result code 0
 * with an empty Intent to the caller.
 */
package com.jalnotor.street3d.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.activity.my.PrivacyActivity;
import com.jalnotor.street3d.activity.my.UserAgreementActivity;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.StatusBarUtils;
import com.jalnotor.street3d.wxapi.WxLoginHelper;

public class LoginWXActivity extends MyBaseActivity implements View.OnClickListener {

    private Button verifyCodeButton;
    private View wxLoginButton, backButton;
    private CheckBox agreementCheckBox;
    private TextView userAgreementView, privacyView;

    /**
     * Every close that goes through finish, the WeChat path included, sets result code 0 with an
     * empty Intent before finishing.
     */
    @Override
    public void finish() {
        setResult(0,new Intent());
        super.finish();
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.login_wx);
        // Registered before any button can be tapped, so the helper is ready when login runs.
        WxLoginHelper.register(this);

        StatusBarUtils.setRootViewFitsSystemWindows(this);
        StatusBarUtils.setImmersiveStatusBar(this);

        wxLoginButton = findViewById(R.id.bt_wx_login);
        backButton = findViewById(R.id.back_button);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreest_cb);
        verifyCodeButton = findViewById(R.id.vc_button);


        userAgreementView = (TextView) findViewById(R.id.user_agreement_tv);
        privacyView = (TextView) findViewById(R.id.privacy_tv);

        wxLoginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A repeated tap on the same view is ignored.
        if (AppUtils.isDoubleClickView(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_button: {
                // The back button uses the same key handling as the hardware Back key.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
                break;
            }
            case R.id.bt_wx_login: {
                if (!agreementCheckBox.isChecked()) {
                    ToastUtil.showToast(this, "请阅读并同意用户协议和隐私政策");
                    return;
                }
                // The screen closes without waiting for the result; the helper carries the login
                // on.
                WxLoginHelper.login();
                finish();
                break;
            }

            case R.id.vc_button: {
                startActivity(new Intent(this, LoginActivity.class));
                break;
            }

            case R.id.user_agreement_tv: {
                startActivity(UserAgreementActivity.class);
                break;
            }

            case R.id.privacy_tv: {
                startActivity(PrivacyActivity.class);
                break;
            }
        }
    }
}
