// Stand-in for AgentWeb's com.just.agentweb.AbsAgentWebSettings (AgentWeb is not served by any registry).
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings hook of an AgentWeb: ready() calls bindAgentWebSupport once the WebView exists, and
 * the subclass reaches the WebView's settings through toSetting(webView).getWebSettings().
 */
public abstract class AbsAgentWebSettings {
    private WebSettings webSettings;

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    public AbsAgentWebSettings toSetting(WebView webView) {
        webSettings = webView.getSettings();
        return this;
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }
}
