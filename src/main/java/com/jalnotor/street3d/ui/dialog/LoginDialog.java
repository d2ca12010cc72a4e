/*
 * Loading dialog with a text label, laid out on demand. initLayout inflates dialog_logining, sets
 * the stored message and sizes the window to full screen width and the loginingdlg_height
 * dimension. showWithMessage runs initLayout, then setMessage, then show.
 */
package com.jalnotor.street3d.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.infrastructure.util.ScreenUtils;
import com.jalnotor.street3d.R;

public class LoginDialog extends Dialog {
    private View rootView;
    TextView loadingTextView;
    private Context context;
    private CharSequence message;
    
    public LoginDialog(Context context){
        super(context, R.style.loginingDlg);
        this.context = context;
        this.message = context.getText(R.string.loading);
    }
    
    public LoginDialog(Context context, int theme) {
        super(context, theme);
        // This constructor leaves message null, so initLayout shows an empty label until
        // setMessage is called.
        this.context = context;
    }
    
    public void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.dialog_logining, null, false);
        loadingTextView = rootView.findViewById(R.id.loading_text_view);
        loadingTextView.setText(message);

        setContentView(rootView);
        
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        int loginingdlg_height = (int) context.getResources().getDimension(R.dimen.loginingdlg_height);
        int loginingdlg_top_margin = (int) context.getResources().getDimension(R.dimen.loginingdlg_top_margin);
        // Example: a screen height of 1920, a dialog height of 200 and a top margin of 100 give y
        // = -(1720)/2 + 100 = -760.
        wl.y = -(height - loginingdlg_height) / 2 + loginingdlg_top_margin;
        wl.width = width;
        wl.height = loginingdlg_height;
        setCanceledOnTouchOutside(false);
    }
    
    /**
     * loadingTextView exists only after initLayout, so this must not be called before it.
     */
    public LoginDialog setMessage(String msg) {
        message = msg;
        loadingTextView.setText(msg);
        return this;
    }
    
    public void showWithMessage(String msg) {
        // Each call inflates the layout again and replaces the content view.
        initLayout();
        setMessage(msg);
        show();
    }
}
