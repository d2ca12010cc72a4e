/*
 * A standalone street-view screen built on the plain Activity base. It loads a given URL into an
 * AgentWeb view or, with no URL, looks up the panorama nearest a coordinate pair and loads that.
 * startByCoords and startWithUrl fill the intent that initViews reads in onCreate. The coordinate
 * path runs loadByCoords, then an HTTP lookup, then parseFirstId on the callback thread, then
 * loadPano back on the UI thread. ActivityWebClient swallows baidumap-scheme navigations, and
 * WebSettingsConfig sets script, storage, cache and user-agent options.
 */
package com.jalnotor.street3d.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.infrastructure.util.ToastUtil;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.WebViewClient;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.network.OkHttpManager;
import com.jalnotor.street3d.util.CoordinateConverter;
import com.jalnotor.street3d.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @className 街景图浏览
 * 通过 URL 参数加载页面
 */
public class BaiduStreetBakActivity extends Activity implements View.OnClickListener {
    /**
     * Set only by loadWebPage and null until then, hence the check in onDestroy; ActivityWebClient
     * reads it to reload the start URL.
     */
    private AgentWeb agentWeb;

    /**
     * 解析第一条文档的 ID。
     *
     * @param jsonStr 输入的 JSON 字符串。
     * @return 如果存在，则返回第一条文档的 ID；如果不存在，则返回空字符串。
     */
    private String parseFirstId(String jsonStr) {
        try {
            // Expects an object with a content array whose first element holds an ID field; for
            // {"content":[{"ID":"x"}]} the result is x.
            JSONObject root = new JSONObject(jsonStr);
            JSONArray contentArr = root.optJSONArray("content");
            if (contentArr != null && contentArr.length() > 0) {
                JSONObject first = contentArr.optJSONObject(0);
                if (first != null) {
                    // optString gives an empty string when ID is absent, and loadPano treats that
                    // as no panorama.
                    return first.optString("ID");
                }
            }
        } catch (JSONException e) {
            // 解析失败时返回空字符串。
        }
        // Also reached for a missing or empty content array, or when the first element is not an
        // object.
        return "";
    }

    /**
     * 通过经纬度启动街景图。
     *
     * @param context 上下文
     * @param lat     纬度
     * @param lng     经度
     */
    public static void startByCoords(Context context, double lat, double lng) {
        Intent intent = new Intent(context, BaiduStreetBakActivity.class);
        // Uses the keys longitude and latitude, not the lng/lat keys of BaiduStreetActivity; note
        // that the parameters arrive as lat, then lng.
        intent.putExtra("longitude", lng);
        intent.putExtra("latitude", lat);
        context.startActivity(intent);
    }

    /**
     * 通过 URL 启动街景图。
     *
     * @param context         上下文
     * @param url             网页链接
     * @param title           标题
     * @param hideStatusColor 标题栏是否使用黑色背景
     */
    public static void startWithUrl(Context context, String url, String title, boolean hideStatusColor) {
        Intent intent = new Intent(context, BaiduStreetBakActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Stored as hideTitleBar; initViews uses it only to choose a black rather than transparent
        // header background.
        intent.putExtra("hideTitleBar", hideStatusColor);
        context.startActivity(intent);
    }

    private void loadWebPage(String url) {
        LinearLayout webLayout = findViewById(R.id.web_layout);
        // -1 is MATCH_PARENT. Every call creates a fresh AgentWeb, and loadPano arrives here once
        // it has an id.
        agentWeb = AgentWeb.with(this).setAgentWebParent(webLayout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator().setWebViewClient(new ActivityWebClient(this, url))
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setAgentWebWebSettings(new WebSettingsConfig(this)).createAgentWeb()
                .ready().go(url);
    }

    /**
     * Without a url, the point that startByCoords put opens its nearest panorama; with neither, no
     * page loads. An empty title leaves the layout's own text in place.
     */
    protected void initViews() {
        Intent intent = getIntent();
        // Missing coordinates read as 0, but whether the coordinate branch runs depends on
        // hasExtra, not on these values.
        final double lat = intent.getDoubleExtra("latitude", 0);
        final double lng = intent.getDoubleExtra("longitude", 0);
        final String url = intent.getStringExtra("url");
        final boolean hideStatusColor = intent.getBooleanExtra("hideTitleBar", false);
        final String title = intent.getStringExtra("title");

        findViewById(R.id.iv_back).setOnClickListener(this);
        final TextView titleText = findViewById(R.id.tv_title);
        final View titleContainer = findViewById(R.id.llTitleContainer);
        // true gives a black title bar, false a transparent one.
        final int colorId = hideStatusColor ? R.color.black : R.color.transparent;
        final int backgroundColor = getResources().getColor(colorId);
        titleContainer.setBackgroundColor(backgroundColor);

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(url)) {
            loadWebPage(url);
        } else if (intent.hasExtra("latitude")) {
            loadByCoords(lat, lng);
        }
    }

    /**
     * Asks the street-view lookup for the panorama nearest the point (BD-09) and loads the first
     * one that parseFirstId finds. With none, or no answer, the no-street message shows.
     */
    private void loadByCoords(double lat, double lng) {
        // convertToBaidu takes longitude first, the reverse of this method's order. x and y are
        // truncated to ints, so 12958000.7 becomes 12958000.
        Map<String, Double> xy = CoordinateConverter.convertToBaidu(lng, lat);
        String lookup = String.format(AppConfig.baiduStreetHost + "/?qt=qsdata&x=%s&y=%s&action=1",
                xy.get("x").intValue(), xy.get("y").intValue());
        OkHttpManager.getInstance().get(lookup, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is passed on as an empty id, so loadPano shows the toast on the
                // UI thread.
                runOnUiThread(() -> loadPano(""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body and parsing happen on the callback thread; only the resulting
                // id crosses to the UI thread, where views are touched.
                String pid = parseFirstId(response.body().string());
                runOnUiThread(() -> loadPano(pid));
            }
        });
    }

    private void loadPano(String pid) {
        // A null or empty id ends in the toast and no page is loaded.
        if (TextUtils.isEmpty(pid)) {
            ToastUtil.showToast(this, R.string.no_baidu_street_message);
            return;
        }
        // The id is appended to the same fixed panorama URL that BaiduStreetActivity.loadByPid
        // builds.
        loadWebPage("https://map.baidu.com/mobile/webapp/index/streetview/ss_heading=772.1054172772455&ss_pitch=-16.529575445825927&ss_panoType=street&third_party=uriapi&hidenav=1&pid=" + pid);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_street);
        // initViews looks up views, so the layout must be set first.
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Only the back icon registers this listener, so any click here ends the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (agentWeb != null) {
            agentWeb.destroy();
        }
        super.onDestroy();
    }

    /**
     * Handles baidumap navigations the same way as PanoWebClient in BaiduStreetActivity, but
     * without the logo blocking.
     */
    class ActivityWebClient extends WebViewClient {
        BaiduStreetBakActivity activity;
        String url;

        ActivityWebClient(BaiduStreetBakActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String pageUrl = request.getUrl().toString();
            // These navigations are always consumed. The start URL is reloaded only while the
            // shared isFirstLoad preference is true, and the flag is then cleared.
            if (!TextUtils.isEmpty(pageUrl) && pageUrl.startsWith("baidumap")) {
                if (SpUtil.getBoolean(MyBaseApplication.getInstance(), "isFirstLoad")) {
                    // 如果从第一次进来跳转到了百度app的话
                    activity.agentWeb.getUrlLoader().loadUrl(url);
                    SpUtil.put(MyBaseApplication.getInstance(), "isFirstLoad", false);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    class WebSettingsConfig extends AbsAgentWebSettings {
        WebSettingsConfig(BaiduStreetBakActivity activity) {
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void bindAgentWebSupport(AgentWeb webCreator) {
            WebSettings webSettings = toSetting(webCreator.getWebCreator().getWebView()).getWebSettings();
            // Enables scripts and DOM storage and lets images load. LOAD_NO_CACHE makes each load
            // go to the network, wide viewport with overview mode fits the page to the screen
            // width, and a mobile browser user-agent string is sent.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1 Edg/96.0.4664.110");
        }
    }
}
