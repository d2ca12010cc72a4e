/*
 * Prompts the user to become a member, using a fixed-width, non-cancellable dialog with an info
 * text, a close button and a recharge button. The constructor inflates dialog_prompt_to_vip and
 * wires both buttons, so setInfo and the listener setters can be chained right after construction.
 * Close runs closeListener and then dismisses; recharge is handled by onRechargeClick.
 */
package com.jalnotor.street3d.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.activity.my.MemberRchargeActivity;
import com.jalnotor.street3d.util.AppUtils;

public class PromptToVipDialog extends Dialog {
    private Activity activity;
    private View rootView;
    private View closeButton;
    private TextView infoView;
    private Button rechargeButton;
    
    private CloseListener closeListener;
    private RechargeListener rechargeListener;
    
    public interface CloseListener {
        void onClose();
    }
    
    public interface RechargeListener {
        void onRecharge();
    }
    
    /**
     * The activity is stored before initView, which needs it for the inflater and for the recharge
     * flow.
     */
    public PromptToVipDialog(Activity activity) {
        super(activity, R.style.loginingDlg);
        
        this.activity = activity;
        
        initView();
    }

    private void onCloseClick(View view) {
        // closeListener runs while the dialog is still showing, and dismiss follows even when no
        // listener is set.
        if (closeListener != null) closeListener.onClose();
        dismiss();
    }

    /**
     * Acts only when AppUtils.checkLoginOrRedirect(activity) returns true. The dialog stays open, and
     * rechargeListener runs after the activity is started.
     */
    private void onRechargeClick(View view) {
        if (AppUtils.checkLoginOrRedirect(activity)) {
            MemberRchargeActivity.start(activity);
            if (rechargeListener != null) rechargeListener.onRecharge();
        }
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.dialog_prompt_to_vip, null, false);
        addContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A fully transparent window background, so only the inflated layout's own shapes show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);

        // Example: a display width of 1080 pixels gives 810.
        lp.width = (int) (size.x * 0.75); //设置宽度
        getWindow().setAttributes(lp);

        closeButton = rootView.findViewById(R.id.close_btn);
        infoView = rootView.findViewById(R.id.tv_info);
        rechargeButton = rootView.findViewById(R.id.btn_onfirm_recharge);

        closeButton.setOnClickListener(this::onCloseClick);
        rechargeButton.setOnClickListener(this::onRechargeClick);
        
        // Neither back nor an outside tap closes it; within this class only onCloseClick calls
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The listeners may be null, since both click handlers check before calling them.
     */
    public PromptToVipDialog setCloseListener(CloseListener listener) {
        this.closeListener = listener;
        return this;
    }

    public PromptToVipDialog setRechargeListener(RechargeListener listener) {
        this.rechargeListener = listener;
        return this;
    }

    public PromptToVipDialog setInfo(String info) {
        infoView.setText(info);
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
