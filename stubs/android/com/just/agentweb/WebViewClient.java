// Stand-in for AgentWeb's com.just.agentweb.WebViewClient (AgentWeb is not served by any registry).
package com.just.agentweb;

/**
 * The client the app's page clients extend; it keeps the behaviour of the platform client.
 */
public class WebViewClient extends android.webkit.WebViewClient {
}
