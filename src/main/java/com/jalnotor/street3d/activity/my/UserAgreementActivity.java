/*
 * Shows the user agreement page from AppConfig.webViewUrl in a WebView. A progress bar tracks
 * loading, and the WebView's pause and resume follow the activity's.
 */
package com.jalnotor.street3d.activity.my;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.TitleBarHelper;

public class UserAgreementActivity extends MyBaseActivity {
    WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.my_user_agreement);
        TitleBarHelper titleBarHelper = new TitleBarHelper();
        titleBarHelper.bindTitle(this, "用户协议");

        webView = findViewById(R.id.ua_web_content);
        progressBar = this.findViewById(R.id.ua_progressBar);

        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // All shared WebView settings come from AppUtils.configureWebSettings, so the three web
        // pages stay configured alike.
        AppUtils.configureWebSettings(webSettings);

        webView.requestFocus();
        webView.loadUrl(AppConfig.webViewUrl + "user_agreement.html");// 加载地址
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress of 99 or 100 counts as finished and hides the bar. For example, 70
                // shows the bar at 70.
                if (newProgress >= 99) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links reload inside this same WebView, and returning true tells WebView the
                // navigation is handled, so no external browser opens.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        // The WebView pauses before super.onPause and resumes after super.onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
