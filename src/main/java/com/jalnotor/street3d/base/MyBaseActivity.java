/*
 * Base activity that fixes portrait orientation and a white status bar, then has the subclass
 * build its content through initContentView. It reports each pause and resume to MobclickAgent. It
 * also manages a single loading dialog that is created on the first show and reused afterwards.
 */
package com.jalnotor.street3d.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.ColorRes;

import com.infrastructure.activity.BaseActivity;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.util.DialogUtils;
import com.jalnotor.street3d.util.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class MyBaseActivity extends BaseActivity {
    protected Dialog mDialog = null;
    private ProgressDialog mProgressDialog = null;
    protected String tag = getClass().getSimpleName();

    protected abstract void initContentView(Bundle bundle);

    private void setBase() {
        // Portrait is requested before super.onCreate and before any layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBarTintColor();
    }

    private void setStatusBarTintColor() {
        setStatusBarColor(R.color.white);
    }

    protected void dismissProgressDialog() {
        // Does nothing before the first show, and the dialog is kept for reuse.
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }
    }

    @Deprecated
    protected void handler(Message message) {
    }

    protected void onCreate(Bundle bundle) {
        // setBase runs before super.onCreate and initContentView runs after it, so a subclass sets
        // its layout only once orientation and status bar are in place.
        setBase();
        super.onCreate(bundle);
        initContentView(bundle);
    }

    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below so the analytics SDK can measure how long this
        // activity stays in front.
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void setStatusBarColor(@ColorRes int colorRes) {
        StatusBarUtils.setColor(this, colorRes);
    }

    protected void showProgressDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    /**
     * The dialog is created with the first message only. Later calls show the same dialog and
     * ignore message.
     */
    protected void showProgressDialog(String message) {
        if (this.mDialog == null) {
            this.mDialog = DialogUtils.createProgressDialog(this, message);
            this.mDialog.show();
            return;
        }
        this.mDialog.show();
    }
}
