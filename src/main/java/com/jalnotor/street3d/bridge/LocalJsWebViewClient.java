/*
 * Serves certain JavaScript files from the app's bundled assets instead of the network when the
 * AgentWeb-based WebView requests them. Every other request, and any failed asset load, goes to
 * the default handling.
 */
package com.jalnotor.street3d.bridge;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.just.agentweb.WebViewClient;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.base.MyBaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class LocalJsWebViewClient extends WebViewClient {
    final String logTag = "Map3dWebViewClient";

    /**
     * 截取js，替换为本地的js
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String requestUrlText = request.getUrl().toString();
        try {
            List<String> excludeJsList = Arrays.asList(AppConfig.excludeJsList);
            // First match wins: names are tried in list order as substrings of the whole URL, so a
            // name like a.js also matches a URL ending in data.js or carrying a query string.
            for (String excludeJsName : excludeJsList) {
                if (requestUrlText.contains(excludeJsName)) {
                    Log.i(logTag, "加载本地JS：" + excludeJsName);
                    //JS在assets文件夹下管理-资产库
                    InputStream is = MyBaseApplication.getInstance().getAssets().open("map3d/" + excludeJsName);
                    return new WebResourceResponse("application/x-javascript", "utf-8", is);
                }
            }
        } catch (IOException e) {
            // A failed asset open is only logged and the remaining names are not tried; the
            // request then falls through to the default handler below.
            Log.e(logTag, "加载本地js错误：" + e.getMessage());
        }

        //走原程序
        return super.shouldInterceptRequest(view, request);
    }
}
