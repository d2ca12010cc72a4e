/*
 * Builds a themed confirm dialog from dialog_custom, with a title row, warning and info texts, and
 * cancel and confirm buttons. The Builder inflates the layout and finds every child in its
 * constructor. Its setters fill those views and store click listeners, and create() wires the
 * buttons and returns the one dialog made by that Builder. A button click dismisses the dialog
 * first and then runs the caller's listener, if one was set.
 */
package com.jalnotor.street3d.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.util.StringUtils;

public class CustomDialog extends Dialog {
    
    public static class Builder {
        private CustomDialog dialog;
        
        private View rootView;
        private TextView titleView;
        private TextView warningView;
        private TextView infoView;
        private Button cancelButton;
        private Button confirmButton;
        private View titleLayout;
        private View.OnClickListener cancelListener;
        private View.OnClickListener confirmListener;
        
        public Builder(Context context) {

            // One dialog per Builder: create() returns this same object on every call, so calling
            // it twice does not give two dialogs.
            dialog = new CustomDialog(context, R.style.loginingDlg);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // add new view to dialog
            rootView = inflater.inflate(R.layout.dialog_custom, null, false);

            dialog.addContentView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            titleView = rootView.findViewById(R.id.tv_title);
            warningView = rootView.findViewById(R.id.tv_warning);
            infoView = rootView.findViewById(R.id.tv_info);
            cancelButton = rootView.findViewById(R.id.btn_cancel);
            confirmButton = rootView.findViewById(R.id.btn_confirm);
            titleLayout = rootView.findViewById(R.id.ll_title);
        }
        
        /**
         * The dialog is already dismissed when cancelListener runs, and a null listener still
         * closes it.
         */
        private void onCancelClick(View view) {
            dialog.dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
        }
        
        private void onConfirmClick(View view) {
            dialog.dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
        }
        
        public CustomDialog create() {
            // Listeners are attached only here, so the buttons do nothing until create() is
            // called.
            cancelButton.setOnClickListener(this::onCancelClick);
            confirmButton.setOnClickListener(this::onConfirmClick);

            dialog.setContentView(rootView);
            // The back key cancels it, but a tap outside the window does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        
        /**
         * Returns the info TextView itself, so callers can change it beyond what setInfo does.
         */
        public TextView getInfoView() {
            return infoView;
        }
        
        /**
         * Empty text, as StringUtils.isEmpty judges it, hides the button and ignores the given
         * listener. A listener stored by an earlier call stays stored.
         */
        public Builder setCancelButton(String text, View.OnClickListener listener) {
            if (!StringUtils.isEmpty(text)) {
                cancelButton.setText(text);
                cancelListener = listener;
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            return this;
        }
        
        public Builder setConfirmButton(String text, View.OnClickListener listener) {
            if (!StringUtils.isEmpty(text)) {
                confirmButton.setText(text);
                confirmListener = listener;
            } else {
                confirmButton.setVisibility(View.GONE);
            }
            return this;
        }
        
        public Builder setInfo(String info) {
            infoView.setText(info);
            return this;
        }
        
        /**
         * Sets both the text view and its ll_title container to VISIBLE; nothing in the Builder
         * hides them again.
         */
        public Builder setTitle(String title) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * The text is set even when empty. Null or "" then hides the warning, and any other
         * string, including spaces, shows it.
         */
        public Builder setWarning(String warning) {
            warningView.setText(warning);

            if (warning ==null || warning.equals(""))
                warningView.setVisibility(View.GONE);
            else
                warningView.setVisibility(View.VISIBLE);

            return this;
        }
    }
    
    /**
     * Every constructor is private, so instances come only from the Builder.
     */
    private CustomDialog(Context context) {
        super(context);
    }
    
    private CustomDialog(Context context, int theme) {
        super(context, theme);
    }
    
    private CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
