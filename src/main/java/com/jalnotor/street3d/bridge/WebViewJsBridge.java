/*
 * Receives calls from map page script once this object is registered as a JavaScript interface.
 * Each method logs the call, and most pass the event on through BroadcastHelper or an application
 * broadcast rather than touching views.
 */
package com.jalnotor.street3d.bridge;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.infrastructure.util.LogUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.helper.BroadcastHelper;
import com.jalnotor.street3d.util.StringUtils;

public class WebViewJsBridge {

    @JavascriptInterface
    public void android_log(String msg) {
        LogUtil.d("WebViewJsBridge》》LOG : " + msg);
    }


    /**
     * 地图罗盘变化
     */
    @JavascriptInterface
    @Deprecated
    public void onMapHeading(float heading) {
        LogUtil.d("WebViewJsBridge》》onMapHeading", "" + heading);
        BroadcastHelper.getInstance().updateHeading(heading);
    }

    /**
     * 地图缩放等级变化
     */
    @JavascriptInterface
    public void onMapZoomChanged(String value) {
        LogUtil.d("WebViewJsBridge》》onMapZoomChanged", value);

        // The zoom arrives as text; an empty value is ignored, and a non-numeric one makes
        // Double.valueOf throw NumberFormatException.
        if (StringUtils.isEmpty(value)) return;
        double zoomDouble = Double.valueOf(value);
        // Broadcasts only when the reported level is below vipZoom: with vipZoom 15, "12.5" sends
        // it while "15" or "16" does not.
        if (AppConfig.vipZoom > zoomDouble) {
            //提示
            BroadcastHelper.getInstance().sendZoomLimitBroadcast();
        }
    }

    /**
     * 地图缩放至限制倍数
     */
    @JavascriptInterface
    public void onMapZoomChangedToLimit(String value) {
        LogUtil.d("WebViewJsBridge》》onMapZoomChangedToLimit", value);
    }

    /**
     * 打开指南针
     */
    @JavascriptInterface
    public void openCompass() {
        LogUtil.d("WebViewJsBridge》》openCompass");
        BroadcastHelper.getInstance().openCompass();
    }

    /**
     * 打开罗盘
     */
    @JavascriptInterface
    public void openLuoPan(float value, boolean need_vip) {
        LogUtil.d("WebViewJsBridge》》openLuoPan", value + "  " + need_vip);
        BroadcastHelper.getInstance().openLuopan(value, need_vip);
    }

    /**
     * 开启定位跟随维
     */
    @JavascriptInterface
    public void startLocation() {
        LogUtil.d("WebViewJsBridge》》gotoMyloc");
        // Sent as an implicit broadcast from the application context, so only receivers registered
        // for this action string react.
        Intent intent = new Intent("com.jalnotor.ACTION_LOCATION_START");
        MyBaseApplication.getInstance().sendBroadcast(intent);
    }
}
