/*
 * Keeps one process-wide loading spinner. getInstance creates it lazily, setInstance replaces or
 * clears it, and showAutoDismiss shows it and dismisses it after a delay, using a one-shot Timer
 * and the main thread. onCreate builds an untitled, undimmed, transparent window with the
 * dialog_loading_1 layout and prepares a rotation. onStart restarts that rotation on the icon each
 * time the dialog comes on screen.
 */
package com.jalnotor.street3d.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.MyBaseApplication;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {
    private static LoadingDialog instance;
    
    private AnimationSet animation;
    private ImageView iconView;
    
    private LoadingDialog(@NonNull Context context) {
        super(context);
    }
    
    private LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
    
    private LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    
    private void initAnimation() {
        // AnimationSet(true) makes the set's LinearInterpolator drive the rotation, giving
        // constant speed: 359 degrees about the icon's centre every 1000 ms, repeated without end.
        animation = new AnimationSet(true);
        
        RotateAnimation rotate = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,  0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setStartOffset(0);
        rotate.setDuration(1000);
        
        LinearInterpolator interpolator = new LinearInterpolator();
        
        animation.setInterpolator(interpolator);
        animation.addAnimation(rotate);
    }
    
    /**
     * Built from the Context of the first call; later calls return that same dialog whatever
     * Context they pass.
     */
    public static LoadingDialog getInstance(Context context) {
        if (instance == null) instance = new LoadingDialog(context);
        return instance;
    }
    
    public static void setInstance(LoadingDialog instance) {
        LoadingDialog.instance = instance;
    }
    
    /**
     * 显示加载的对话框
     * @param delayMillis 隔多少毫秒清除
     */
    public void showAutoDismiss(Long delayMillis) {
        // Shows the static instance, not necessarily this object; if it is null, nothing is shown
        // but the timer still runs. A null delayMillis fails when it is unboxed for schedule.
        if (instance != null) instance.show();
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's thread, so the dismiss is posted to the main
                // thread, where the instance is read: it may have been cleared in between.
                MyBaseApplication.postToMain(() -> {
                    if (instance != null) instance.dismiss();
                });
                // The one task has run, so the timer's thread ends.
                timer.cancel();
            }
        };
        timer.schedule(timerTask, delayMillis);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window feature requests must come before setContentView below, or the framework throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setDimAmount(0f);

        setContentView(R.layout.dialog_loading_1);
        
        // Back cancels the spinner; outside taps do not.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        iconView = findViewById(R.id.iv_ing);
        initAnimation();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // iconView and animation are set in onCreate, which the framework runs before the first
        // onStart.
        iconView.startAnimation(animation);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
}
