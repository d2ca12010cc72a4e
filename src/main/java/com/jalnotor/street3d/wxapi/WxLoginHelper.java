/*
 * Holds one static WeChat API object. register creates it on the application context and registers
 * the app id, and login sends an authorization request through it.
 */
package com.jalnotor.street3d.wxapi;

import android.content.Context;

import com.jalnotor.street3d.AppConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：先 register，再 login 发起授权。授权结果由微信送到 WXEntryActivity。
 */
public class WxLoginHelper {
    private static IWXAPI api;

    public static void register(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), AppConfig.wxAppid, true);
        api.registerApp(AppConfig.wxAppid);
    }

    /**
     * register must run first, or api is still null.
     */
    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }
}
