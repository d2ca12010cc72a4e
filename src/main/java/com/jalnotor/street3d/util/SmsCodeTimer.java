/*
 * Counts down on a verification-code button. Each tick shows the remaining seconds with the start
 * of the text in red and keeps the button disabled. On finish the retry text is restored and the
 * button is enabled again. The caller creates the timer with the total time and tick interval and
 * calls start().
 */
package com.jalnotor.street3d.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.jalnotor.street3d.R;

public class SmsCodeTimer extends CountDownTimer {

    private Button button;


    public SmsCodeTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button=button;
    }

    //设置按钮可用

    public  void enableButton(){
        button.setClickable(true);
        button.setBackgroundResource(R.drawable.bg_identify_code_normal);
        button.setTextColor(Color.WHITE);

    }


    //设置按钮不可用
    public  void disableButton(){
        button.setClickable(false);
        button.setBackgroundResource(R.drawable.bg_identify_code_press);
        button.setTextColor(button.getContext().getColor(R.color.app_text_color2));

    }


    @Override
    public void onFinish() {
        button.setText("重新获取验证码");
        enableButton();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59,800 ms shows as 59.
        button.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        disableButton();

        // The span covers characters 0–1. With two-digit seconds that is the number; with one
        // digit, such as "9秒", it also colours the first unit character.
        SpannableString ss = new SpannableString(button.getText().toString());  //获取按钮上的文字
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // 前两个字符显示为红色
        ss.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        button.setText(ss);

    }
}
