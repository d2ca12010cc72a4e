/*
 * Shows a payment chooser for one RechargeSetting: the item name and price, an Alipay row and a
 * WeChat row switched on by AppConfig flags, and a pay button. Tapping a row swaps the two check
 * icons and records a type code in payType. Tapping the pay button hands that code to the
 * PaySelectListener. The window is full width and translucent, and a touch released above the
 * pop_layout container dismisses it.
 */
package com.jalnotor.street3d.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.entity.RechargeSetting;
import com.jalnotor.street3d.util.AppUtils;

@SuppressLint("InflateParams")
public class RechargePopup extends PopupWindow implements View.OnClickListener {
    private View popupView;
    private TextView nameView, amountView;
    private ImageView alipaySelectImage, wechatSelectImage;
    private LinearLayout wechatLayout, alipayLayout;
    private Button payButton;
    private RechargeSetting rechargeSetting;

    PaySelectListener listener;
    /**
     * Payment type code: "1" for Alipay, "2" for WeChat. Apart from this default, onClick is the
     * only writer.
     */
    String payType = "1";

    public RechargePopup(Activity activity, RechargeSetting rechargeSetting, PaySelectListener listener) {
        super(activity);
        this.rechargeSetting = rechargeSetting;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.member_rcharge_popup_dialog, null);

        nameView = popupView.findViewById(R.id.rcharge_type_name);
        amountView = popupView.findViewById(R.id.rcharge_amount);
        alipaySelectImage = popupView.findViewById(R.id.alipay_select_image);
        wechatSelectImage = popupView.findViewById(R.id.wechat_pay_select_image);
        wechatLayout = popupView.findViewById(R.id.wechat_pay_cl);
        alipayLayout = popupView.findViewById(R.id.alipay_cl);
        payButton = popupView.findViewById(R.id.pay_start_button);
        payButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        wechatLayout.setVisibility(AppConfig.wxPayOpen ? View.VISIBLE : View.GONE);
        alipayLayout.setVisibility(AppConfig.aliPayOpen ? View.VISIBLE : View.GONE);

        // With both channels off there is nothing to pay with, so the button is hidden; both rows
        // are already GONE.
        if (!AppConfig.aliPayOpen && !AppConfig.wxPayOpen) {
            payButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.VISIBLE);
        }
        // Preselects a channel through the same onClick path a tap uses, so the icons and payType
        // are set together. Alipay wins when it is open; otherwise WeChat is chosen even if it is
        // closed too, which leaves payType "2" behind a hidden button.
        if (!AppConfig.aliPayOpen) {
            wechatLayout.callOnClick();
        } else {
            alipayLayout.callOnClick();
        }

        String moneyUnits = activity.getString(R.string.rmb);

        nameView.setText(rechargeSetting.getNameApp());
        // The price's toString() is appended directly to the R.string.rmb unit text, with no
        // separator or number formatting.
        amountView.setText(moneyUnits + rechargeSetting.getActualPrice().toString());

        setContentView(popupView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Alpha 0xb0 of 0xff over black, about 69% opaque, dims what lies under the MATCH_PARENT
        // window.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);

        // 点击弹窗内容区域以上的位置时关闭
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Top of pop_layout within popupView. The touch y is also in popupView's
                // coordinates, so y < height means the finger lifted in the dimmed strip above the
                // content.
                int height = popupView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for every action keeps the gesture coming to this listener from
                // ACTION_DOWN through ACTION_UP.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click that AppUtils.isDoubleClickView flags is dropped before any selection or pay
        // callback.
        if (AppUtils.isDoubleClickView(v)) return;
        switch (v.getId()) {
            case R.id.alipay_cl:
                alipaySelectImage.setImageResource(R.drawable.ic_re_xuanzhong);
                wechatSelectImage.setImageResource(R.drawable.ic_re_no_xuanzhong_b);
                payType = "1";
                break;
            case R.id.wechat_pay_cl:
                alipaySelectImage.setImageResource(R.drawable.ic_re_no_xuanzhong_b);
                wechatSelectImage.setImageResource(R.drawable.ic_re_xuanzhong);
                payType = "2";
                break;
            case R.id.pay_start_button:
                // The listener gets only the current code; the popup does not dismiss itself here.
                if (listener != null) {
                    listener.onPaySelected(payType);
                }
                break;
        }
    }

    public interface PaySelectListener {
        void onPaySelected(String type);
    }
}
