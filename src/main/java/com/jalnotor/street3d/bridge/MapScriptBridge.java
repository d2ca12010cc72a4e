/*
 * Drives the page's map from Java by formatting a javascript: call string for one of three page
 * functions. Each call string runs in the given WebView, through evaluateJavascript from KitKat on
 * and loadUrl before it.
 */
package com.jalnotor.street3d.bridge;

import android.os.Build;
import android.webkit.WebView;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.entity.GPS;
import com.jalnotor.street3d.util.JsonUtils;

/**
 * 给Js地图提供方法
 * 
 */
public class MapScriptBridge {

    // 移动地图
    public static void flyToHeading(WebView webView, float heading) {
        // A null WebView makes each method a no-op, so calling before the view exists does
        // nothing.
        if (webView == null) return;
        String jsCallName = "javascript:flyToHeading(%s)";
        // %s formats the float through Float.toString, so a heading of 90 gives flyToHeading(90.0)
        // with a dot separator in every locale.
        String jsCallText = String.format(jsCallName, heading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsCallText, null);
        } else {
            webView.loadUrl(jsCallText);
        }
    }

    // 移动地图
    public static void flyToPoint(WebView webView, GPS gps) {
        if (webView == null || gps == null) return;
        String jsCallName = "javascript:flyToPoint(%s,%s)";

        String gpsJsonText = JsonUtils.toJson(gps);
        // Builds a JS object literal; with defaultZoom 500 the call becomes flyToPoint(<gps
        // json>,{radius:500}).
        String zoomJsonText = "{radius:" + AppConfig.defaultZoom + "}";
        String jsCallText = String.format(jsCallName, gpsJsonText, zoomJsonText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsCallText, null);
        } else {
            webView.loadUrl(jsCallText);
        }
    }

    // 缩放地图
    public static void zoomMap(WebView webView, double value) {
        if (webView == null) return;
        String jsCallName = "javascript:zoomMap(%s)";
        String jsCallText = String.format(jsCallName, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsCallText, null);
        } else {
            webView.loadUrl(jsCallText);
        }
    }

}
