/*
 * Two small dialog helpers: one builds a LoginDialog as a loading box for the caller to show and
 * dismiss, the other shows a titled AlertDialog at once.
 */
package com.jalnotor.street3d.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.jalnotor.street3d.ui.dialog.LoginDialog;

/**
 * 常用对话框：带文字的加载框，以及只有“确定”的消息框。
 */
public class DialogUtils {

    /**
     * Builds, but does not show, a LoginDialog that shows msg.
     */
    public static Dialog createProgressDialog(Context context, String msg) {
        LoginDialog dialog = new LoginDialog(context);
        dialog.initLayout();
        dialog.setMessage(msg);
        return dialog;
    }

    public static void showMessageDialog(Context context, String title, String msg) {
        // The single button only dismisses the dialog; no callback reaches the caller.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
