/*
 * Logs in with a phone number and an SMS code. A TextWatcher enables the code button only while
 * the number matches the phone pattern. A tap on that button starts a 60 s countdown and asks
 * AccountService to send a code. Login checks the agreement checkbox, the number and the code in
 * that order, then calls AccountService.login. Its success callback opens the main screen,
 * broadcasts the member change and finishes. Repeated taps on the same view are filtered out
 * before any branch runs.
 */
package com.jalnotor.street3d.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.activity.my.PrivacyActivity;
import com.jalnotor.street3d.activity.my.UserAgreementActivity;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.entity.AppLoginBody;
import com.jalnotor.street3d.helper.BroadcastHelper;
import com.jalnotor.street3d.service.AccountService;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.TitleBarHelper;
import com.jalnotor.street3d.util.SmsCodeTimer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Runs the countdown on the code button, 60000 ms in 1000 ms ticks, and also enables and
     * disables that button.
     */
    SmsCodeTimer verifyTimer;

    private EditText phoneInput;
    private EditText passwordInput;
    private Button verifyCodeButton, loginButton;
    private CheckBox agreementCheckBox;
    private TextView userAgreementView, privacyView;

    private AccountService accountService;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.login);
        new TitleBarHelper().bindTitle(this,"验证码登录");

        accountService = new AccountService(this);
        verifyCodeButton = (Button) findViewById(R.id.verify_code_button);
        verifyTimer = new SmsCodeTimer(verifyCodeButton, 60 * 1000, 1000);
        // Starts disabled; only the phone watcher enables it.
        verifyTimer.disableButton();

        phoneInput = (EditText) findViewById(R.id.username);
        phoneInput.addTextChangedListener(phoneWatcher);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login);

        agreementCheckBox = (CheckBox) findViewById(R.id.agreest_cb);
        userAgreementView = (TextView) findViewById(R.id.user_agreement_tv);
        privacyView = (TextView) findViewById(R.id.privacy_tv);

        // Setting the text fires phoneWatcher, which sets the button state from the empty text, so
        // the button stays disabled.
        phoneInput.setText("");
        loginButton.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
    }

    /**
     * Listeners are told the member info changed before this screen closes.
     */
    private void onLoginSuccess(String phone){
        ToastUtil.showToast(this,"登录成功！");
        startActivity(MainActivity.class);
        BroadcastHelper.getInstance().sendMemberInfoChange();
        finish();//结束此Activity生命周期
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would go on holding the button of this closed screen.
        verifyTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isDoubleClickView(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.verify_code_button: {
                String phone = phoneInput.getText().toString();
                if (phone.equals("")) {
                    ToastUtil.showToast(this, "请输入手机号码！");
                    return;
                }
                // The countdown starts before the request, and the callback ignores the outcome,
                // so it runs whether or not sending succeeds.
                verifyTimer.start();
                accountService.sendVerifyCode(phone, LoginActivity::doNothing);
                break;
            }

            case R.id.login: {
                if (!agreementCheckBox.isChecked()) {
                    ToastUtil.showToast(this, "请阅读并同意用户协议和隐私政策");
                    return;
                }

                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();

                // Format is checked before the emptiness checks, so an empty number gets the
                // format toast.
                if (!isValidPhone(phone)) {
                    ToastUtil.showToast(this, "请输入正确的手机号码！");
                    return;
                }

                if (phone.equals("")) {
                    ToastUtil.showToast(this, "手机号码不能为空！");
                    return;
                }

                if (password.equals("")) {
                    ToastUtil.showToast(this, "验证码不能为空！");
                    return;
                }

                // The password field holds the SMS code; the code is sent as the password in the
                // login body.
                AppLoginBody body = new AppLoginBody(phone, password);
                accountService.login(body, () -> onLoginSuccess(phone));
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

    /**
     * Accepts exactly 11 digits: a 3-digit prefix from the listed ranges, then 8 digits. For
     * example, 13812345678 matches 13[0-9] plus eight digits and passes, 12012345678 has no
     * matching prefix and fails, and a 10-digit number fails the length. The pattern is compiled
     * on each call, including every keystroke through the watcher.
     */
    private boolean isValidPhone(String phone) {
        Pattern p = Pattern.compile("^(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    private static void doNothing() {
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String phone = editable.toString();
            if (isValidPhone(phone)) {
                verifyTimer.enableButton();
            } else {
                verifyTimer.disableButton();
            }
        }
    };
}
