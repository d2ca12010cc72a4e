// Stand-in for AgentWeb (com.just.agentweb.AgentWeb), which no registry serves. It builds a real
// android.webkit.WebView in the given parent with the given clients, JS interface and settings,
// and loads the URL. Only the members the app calls are here.
package com.just.agentweb;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用法：with(...) 配置 → createAgentWeb() 建出 WebView 放进父布局 → ready() 绑定设置、客户端和
 * JS 对象 → go(url) 加载页面。
 */
public class AgentWeb {

    public enum SecurityType {
        /**
         * 只注入至少有一个 @JavascriptInterface 方法的 JS 对象。
         */
        STRICT_CHECK
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface UrlLoader {
        void loadUrl(String url);
    }

    private final WebView webView;
    /**
     * 放进父布局的那个 View：有进度条时是包住 WebView 的 FrameLayout，否则就是 WebView。
     */
    private final View root;

    private AgentWeb(WebView webView, View root) {
        this.webView = webView;
        this.root = root;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public UrlLoader getUrlLoader() {
        return webView::loadUrl;
    }

    /**
     * 停止加载，从父布局移除并销毁 WebView。
     */
    public void destroy() {
        webView.stopLoading();
        ((ViewGroup) root.getParent()).removeView(root);
        webView.destroy();
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean useIndicator;
        private final Map<String, Object> jsObjects = new LinkedHashMap<>();
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private AbsAgentWebSettings settings;
        private SecurityType securityType;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * 在 WebView 顶部放一条横向进度条，随加载进度走。
         */
        public AgentBuilder useDefaultIndicator() {
            this.useIndicator = true;
            return this;
        }

        public AgentBuilder addJavascriptInterface(String name, Object object) {
            jsObjects.put(name, object);
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(AbsAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            WebView webView = new WebView(activity);
            View root = webView;
            ProgressBar indicator = null;
            if (useIndicator) {
                FrameLayout frame = new FrameLayout(activity);
                frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
                indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                indicator.setMax(100);
                int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
                frame.addView(indicator, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
                root = frame;
            }
            parent.addView(root, layoutParams);
            return new PreAgentWeb(new AgentWeb(webView, root), this, indicator);
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;
        private final AgentBuilder builder;
        private final ProgressBar indicator;

        PreAgentWeb(AgentWeb agentWeb, AgentBuilder builder, ProgressBar indicator) {
            this.agentWeb = agentWeb;
            this.builder = builder;
            this.indicator = indicator;
        }

        public PreAgentWeb ready() {
            WebView webView = agentWeb.webView;
            // Settings must be set on the builder before ready() in this stub, which supplies no
            // default; AgentWeb itself uses its own default settings when none are given.
            builder.settings.bindAgentWebSupport(agentWeb);
            webView.setWebViewClient(builder.webViewClient);
            // 没给 WebChromeClient 时用默认的，让进度条照样走
            WebChromeClient chromeClient = builder.webChromeClient != null ? builder.webChromeClient : new WebChromeClient();
            chromeClient.indicator = indicator;
            webView.setWebChromeClient(chromeClient);
            for (Map.Entry<String, Object> entry : builder.jsObjects.entrySet()) {
                if (builder.securityType != SecurityType.STRICT_CHECK || hasJavascriptInterface(entry.getValue())) {
                    webView.addJavascriptInterface(entry.getValue(), entry.getKey());
                }
            }
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }

        private static boolean hasJavascriptInterface(Object object) {
            for (Method method : object.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    return true;
                }
            }
            return false;
        }
    }
}
