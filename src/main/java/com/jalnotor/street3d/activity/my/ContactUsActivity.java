/*
 * Shows the contact-us page in an embedded WebView, loaded from a page under the configured web
 * base URL. initContentView binds the title and both views and only then calls initWebView, which
 * needs webView and progressBar already set. The chrome client drives the progress bar, the view
 * client keeps followed links in the same view, and onPause and onResume pass the activity
 * lifecycle on to the WebView.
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

public class ContactUsActivity extends MyBaseActivity {
    WebView webView;
    private ProgressBar progressBar;

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // 配置WebView设置
        AppUtils.configureWebSettings(webSettings);
        webView.requestFocus();
        //加载web资源
        String url = AppConfig.webViewUrl + "contact_us.html";
        webView.loadUrl(url);

        //设置H5中进度条变化效果
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress of 99 or 100 hides the bar; a lower value such as 45 shows it and sets
                // it to 45.
                if (newProgress >= 99) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        //设置点击链接后进行原页面跳转不新开页面
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 返回true
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.my_contact_us);

        new TitleBarHelper().bindTitle(this,"联系我们");
	    webView = findViewById(R.id.cm_web_content);
	    progressBar = findViewById(R.id.cm_progressBar);
	    initWebView();
    }

    @Override
    protected void onPause() {
        // WebView.onPause exists only from API level 11, so the call is skipped on older levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
