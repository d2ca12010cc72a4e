/*
 * Keeps the chosen recharge item in a static field and builds registered WeChat API objects for
 * payment.
 */
package com.jalnotor.street3d.wxapi;

import android.content.Context;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.entity.RechargeSetting;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付相关。paySetting 是发起微信支付时选中的充值项，支付结果到 WXPayEntryActivity 时读取。
 */
public class WxPayHelper {
    public static RechargeSetting paySetting;

    /**
     * 已向微信注册的接口对象。
     */
    public static IWXAPI getWxApi(Context context) {
        // Each call builds and registers a new object rather than reusing one.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), AppConfig.wxAppid, true);
        api.registerApp(AppConfig.wxAppid);
        return api;
    }
}
