/*
 * Builds a permission-tip dialog that shows the dialog_permissions_tip layout as inflated, with no
 * text or listeners bound. The Builder's constructor adds the layout and sizes the window to 92%
 * of the display width, pinned to the top centre. create() only sets the cancel behaviour and
 * returns that dialog.
 */
package com.jalnotor.street3d.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotor.street3d.R;

public class PermissionsTipDialog extends Dialog {

    public static class Builder {
        private PermissionsTipDialog dialog;

        private View contentView;

        public Builder(Context context) {

            dialog = new PermissionsTipDialog(context, R.style.loginingDlg);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            contentView = inflater.inflate(R.layout.dialog_permissions_tip, null, false);
            // Nothing in the Builder reaches into contentView after this.
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Window window = dialog.getWindow();
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();

            Point size = new Point();
            display.getSize(size);
            // Example: a 1080-pixel-wide display gives (int) 993.6 = 993.
            lp.width = (int) (size.x * 0.92); //设置宽度

            // The attributes are applied in the Builder constructor, before create() and show().
            window.setAttributes(lp);
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }


        public PermissionsTipDialog create() {
            dialog.setCancelable(true);
            // The back key dismisses it; taps outside do not.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    /**
     * The private constructors leave the Builder as the only way to make one.
     */
    private PermissionsTipDialog(Context context) {
        super(context);
    }

    private PermissionsTipDialog(Context context, int theme) {
        super(context, theme);
    }

    private PermissionsTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
