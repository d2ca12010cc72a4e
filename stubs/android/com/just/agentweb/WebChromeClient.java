// Stand-in for AgentWeb's com.just.agentweb.WebChromeClient (AgentWeb is not served by any registry).
package com.just.agentweb;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 默认的 WebChromeClient：有进度条（useDefaultIndicator）时随加载进度更新它，加载完隐藏。
 * 子类重写 onProgressChanged 而不调 super 时，进度条不再更新。
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
    ProgressBar indicator;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (indicator != null) {
            indicator.setProgress(newProgress);
            indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }
}
