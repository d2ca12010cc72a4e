/*
 * Shows a given street-view URL in an AgentWeb view, with a membership dialog on top for
 * restricted members. start puts url and title into the intent. initContentView reads them with
 * the stored member info, shows the dialog if needed, sets the title and loads the page.
 * GoogleWebClient fetches requests whose URL contains a particular host string itself and returns
 * them with permissive cross-origin headers. Each page start also sets off a handler message that
 * re-sends itself every 50 ms until onDestroy clears the queue.
 */
package com.jalnotor.street3d.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.WebViewClient;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.ui.dialog.PromptToVipDialog;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.SpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 谷歌街景图
 */
public class GoogleStreetActivity extends MyBaseActivity {
    /**
     * 处理谷歌街景跨域请求
     */
    class GoogleWebClient extends WebViewClient {
        /**
         * The hasMessages(1) check lets only the first page start begin the cycle; later page
         * starts add no second chain while one is queued.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!messageHandler.hasMessages(1)) {
                messageHandler.sendEmptyMessageDelayed(1, 50);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            final String requestUrl = request.getUrl().toString();
            Log.i("shouldInterceptRequest", requestUrl);
            // Localhost requests, and any request without the host string, take the default route;
            // only matching ones are fetched here.
            if (!requestUrl.startsWith("http://localhost")) {
                if (requestUrl.contains("en90.com")) {
                    URL url = null;
                    try {
                        // WebView calls this method off the UI thread, so this blocking GET with a
                        // 5000 ms connect timeout does not hold the UI.
                        url = new URL(requestUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("GET");
                        // Only a 200 answer is wrapped, and the open input stream becomes the
                        // response body that WebView reads.
                        if (connection.getResponseCode() == 200) {
                            InputStream input = connection.getInputStream();
                            // The MIME type is guessed from the stream's leading bytes rather than
                            // taken from the response headers, and the guess can come back null.
                            String mimeType = URLConnection.guessContentTypeFromStream(input);
                            HashMap<String, String> headers = new HashMap<>();
                            // These headers let the page's scripts read the response across
                            // origins.
                            headers.put("Access-Control-Allow-Origin", "*");
                            headers.put("Access-Control-Allow-Headers", "X-Requested-With");
                            headers.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
                            headers.put("Access-Control-Allow-Credentials", "true");
                            return new WebResourceResponse(mimeType, "UTF-8", 200, "ok", headers, input);
                        }
                        connection.disconnect();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A non-200 answer or any caught exception returns null, and WebView then
                    // loads the request itself.
                    return null;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Created in initContentView and released in onDestroy.
     */
    private AgentWeb agentWeb;
    private String url;
    private String title;
    /**
     * Read once at creation; nothing here re-checks it on resume, unlike BaiduStreetActivity.
     */
    private AppMember member;
    /**
     * 收到消息后每 50 毫秒再次发送消息
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each message schedules the next one, so after the first page start the chain keeps
            // running until onDestroy removes all messages.
            sendEmptyMessageDelayed(1, 50);
        }
    };

    /**
     * 注入脚本，将谷歌页面底部、顶部地址栏和搜索元素的display改为none，即不显示
     */
    private void hideGoogleElements() {
        // Each function is defined in one javascript: load and called in the next. The bottom one
        // hides every element with its class; the other two hide only the first match.
        agentWeb.getUrlLoader().loadUrl("javascript:function hideGoogleBottom() {var btnRight = document.getElementsByClassName('gm-style-cc');for(var i = 0; i < btnRight.length; i++) {btnRight[i].style.display='none'}}");
        agentWeb.getUrlLoader().loadUrl("javascript:hideGoogleBottom()");
        agentWeb.getUrlLoader().loadUrl("javascript:function hideGoogleTop() {var btnRight = document.getElementsByClassName('gm-iv-address');btnRight[0].style.display='none'}");
        agentWeb.getUrlLoader().loadUrl("javascript:hideGoogleTop()");
        agentWeb.getUrlLoader().loadUrl("javascript:function hideQQSearch() {var btnRight = document.getElementsByClassName('searchAround');btnRight[0].style.display='none'}");
        agentWeb.getUrlLoader().loadUrl("javascript:hideQQSearch()");
    }

    private void readIntentExtras() {
        // Uses the same preference key that BaiduStreetActivity reads for member info.
        member = SpUtil.getObject(this, "KEY_MEMBER_INFO", AppMember.class);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
    }

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, GoogleStreetActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private void onBackClick(View view) {
        // Synthetic back key-down, shared by the header button and the dialog's close listener.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
    }

    private void goBack() {
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_google_street_layout);
        readIntentExtras();
        findViewById(R.id.title_back_button).setOnClickListener(view -> onBackClick(view));
        // The dialog is shown once here, before the page starts loading; closing it triggers
        // goBack, and the recharge listener has an empty body.
        if (AppUtils.isVipRestricted(member)) {
            new PromptToVipDialog(this).setInfo("开通会员即可解锁全部功能").setCloseListener(() -> goBack()).
                    setRechargeListener(GoogleStreetActivity::doNothing).show();
        }
        TextView titleView = findViewById(R.id.title_name);
        // An empty or missing title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        LinearLayout webLayout = findViewById(R.id.web_layout_google);
        agentWeb = AgentWeb.with(this).setAgentWebParent(webLayout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator().setWebViewClient(new GoogleWebClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setAgentWebWebSettings(new AbsAgentWebSettings() {
                    @SuppressLint("WrongConstant")
                    @Override
                    protected void bindAgentWebSupport(AgentWeb webCreator) {
                        WebSettings webSettings = toSetting(webCreator.getWebCreator().getWebView()).getWebSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setLoadsImagesAutomatically(true);
                        webSettings.setBlockNetworkImage(false);
                        // Unlike the other screens, wide viewport is off and the cache mode is
                        // LOAD_NORMAL instead of LOAD_NO_CACHE.
                        webSettings.setUseWideViewPort(false);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
                        webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1 Edg/96.0.4664.110");
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);
    }

    @Override
    protected void onDestroy() {
        if (messageHandler != null) {
            // Clears the self-repeating message so the chain stops with the screen.
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (agentWeb != null) {
            agentWeb.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Recharge listener for the dialog; its body is empty.
     */
    private static void doNothing() {
    }
}
