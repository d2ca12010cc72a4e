/*
 * Fragment base that shows and hides one loading dialog built from mContext. The dialog is created
 * on the first show and kept for the fragment's life.
 */
package com.jalnotor.street3d.base;

import android.app.Dialog;

import com.infrastructure.activity.BaseFragment;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.util.DialogUtils;

public abstract class DialogBaseActivity extends BaseFragment {
    protected Dialog mDialog = null;
    protected String tag = getClass().getSimpleName();

    protected void dismissProgressDialog() {
        // Does nothing before the first show. dismiss keeps the instance, so the next show reuses
        // it.
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }
    }

    protected void showProgressDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    protected void showProgressDialog(String message) {
        if (this.mDialog == null) {
            // Created once with the first message. Later calls reuse it and ignore message.
            this.mDialog = DialogUtils.createProgressDialog(mContext, message);
            this.mDialog.show();
            return;
        }
        this.mDialog.show();
    }
}
