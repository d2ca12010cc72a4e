/*
 * Shows a street-view panorama in an embedded AgentWeb view. The panorama comes from the launch
 * intent, tried in this order: a ready URL, then a panorama id, then a longitude/latitude pair.
 * The pair is converted and sent to a lookup endpoint to get the id. startByGps and startByPid
 * build the intents that readIntentExtras reads back in initContentView, which checks membership
 * and then calls loadStreetView. The membership check runs again on every resume, opening or
 * closing the membership dialog. PanoWebClient answers logo image requests with an empty body and
 * swallows navigations whose URL starts with baidumap.
 */
package com.jalnotor.street3d.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.infrastructure.util.LogUtil;
import com.infrastructure.util.ToastUtil;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.WebViewClient;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.AppHelper;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.GPS;
import com.jalnotor.street3d.entity.baidu.BdPidResult;
import com.jalnotor.street3d.network.OkHttpManager;
import com.jalnotor.street3d.ui.dialog.PromptToVipDialog;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.CoordinateConverter;
import com.jalnotor.street3d.util.JsonUtils;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.StringUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @className 街景图浏览
 * 优先使用 URL 参数，
 * 其次使用 PID 参数，
 * 最后使用经纬度参数
 */
public class BaiduStreetActivity extends MyBaseActivity {
    /**
     * Launch parameters filled by readIntentExtras: title goes to the header, and url, pid and the
     * coordinates choose the load path in loadStreetView.
     */
    private String title;
    private String pid;
    private String url;
    /**
     * Boxed, but initContentView always calls readIntentExtras before loadStreetView, and that
     * call assigns both with a default of 0, so the comparisons there never unbox null.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Created by loadWebPage and null until then, hence the check in onDestroy; PanoWebClient
     * reaches through it to reload the start URL.
     */
    private AgentWeb agentWeb;
    private LinearLayout webLayout;
    private TextView titleView;
    private ImageView backButton;

    private AppMember member;
    /**
     * Set when checkVipStatus shows the dialog and cleared when a later check dismisses it; while
     * it is non-null, showNoStreetMessage shows no toast.
     */
    private PromptToVipDialog vipDialog;

    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        pid = intent.getStringExtra("pid");
        // A missing extra reads as 0, which loadStreetView treats as no position.
        longitude = intent.getDoubleExtra("lng", 0);
        latitude = intent.getDoubleExtra("lat", 0);
    }

    /**
     * 通过经纬度启动街景图。
     *
     * @param context    上下文
     * @param title      标题
     * @param currentGps 经纬度
     */
    public static void startByGps(Context context, String title, GPS currentGps) {
        Intent intent = new Intent(context, BaiduStreetActivity.class);
        intent.putExtra("title", title);
        // Stored under lng and lat, the same keys readIntentExtras reads.
        intent.putExtra("lng", currentGps.getLng());
        intent.putExtra("lat", currentGps.getLat());
        context.startActivity(intent);
    }

    /**
     * 通过PID启动街景图。
     *
     * @param context 上下文
     * @param title   标题
     * @param url     url
     * @param pid     pid
     */
    public static void startByPid(Context context, String title, String url, String pid) {
        Intent intent = new Intent(context, BaiduStreetActivity.class);
        // When url is non-empty it wins over pid in loadStreetView, so pid is only used if url is
        // empty or null.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
    }

    private void onBackClick(View view) {
        // Sends a synthetic back key-down so the header button goes through the same back-key
        // handling as the hardware key.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
    }

    /**
     * Used as the membership dialog's close listener, so closing the dialog acts like a back
     * press.
     */
    private void goBack() {
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
    }

    private void loadStreetView() {
        // Order is url, then pid, then coordinates. Only strictly positive longitude and latitude
        // pass; 0 from a missing extra, or any negative value, falls through to the toast.
        if (StringUtils.isNotEmpty(url)) {
            loadWebPage(url);
        } else if (StringUtils.isNotEmpty(pid)) {
            loadByPid(pid);
        } else if (longitude > 0 && latitude > 0) {
            loadByCoordinates(longitude, latitude);
        } else {
            ToastUtil.showToast(this, "未获取到有效的位置参数！");
        }
    }

    private void loadWebPage(String url) {
        // Builds a new AgentWeb on every call; loadByPid also ends here, so the coordinate path
        // arrives here once an id is known.
        webLayout = findViewById(R.id.web_layout);
        // -1 is MATCH_PARENT, so the web view fills the layout in both directions.
        agentWeb = AgentWeb.with(this).setAgentWebParent(webLayout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator().setWebViewClient(new PanoWebClient(this, url))
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setAgentWebWebSettings(new WebSettingsSetup()).createAgentWeb()
                .ready().go(url);
    }

    private void loadByCoordinates(double longitude, double latitude) {
        // convertToBaidu takes longitude first. The converted x and y are truncated to ints before
        // formatting, so 12958000.7 becomes 12958000.
        Map<String, Double> currentMap = CoordinateConverter.convertToBaidu(longitude, latitude);
        String url = String.format(AppConfig.baiduStreetHost + "/?qt=qsdata&x=%s&y=%s&action=1",
                currentMap.get("x").intValue(), currentMap.get("y").intValue());

        OkHttpManager.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showNoStreetMessage();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read and parsed inside a runnable handed to postToMain, so loadByPid
                // and its view work run through the main-thread post.
                Runnable runnable = () -> {
                    try {
                        String result = response.body().string();
                        if (StringUtils.isEmpty(result)) {
                            showNoStreetMessage();
                            return;
                        }
                        BdPidResult bdPidResult = JsonUtils.fromJson(result, BdPidResult.class);
                        // A null parse result means no usable answer. A parsed result with an
                        // empty pid is caught by the empty check inside loadByPid.
                        if (bdPidResult == null) {
                            showNoStreetMessage();
                            return;
                        }
                        String pid = bdPidResult.getPid();
                        loadByPid(pid);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any IOException while reading the body is logged twice and then shown as
                        // the no-street message.
                        AppHelper.logError("通过经纬度获取PID异常:", e);
                        LogUtil.d(tag, "通过经纬度获取PID异常:" + e.getMessage());
                        showNoStreetMessage();
                    }
                };
                MyBaseApplication.postToMain(runnable);
            }
        });
    }

    private void showNoStreetMessage() {
        // Skipped while the membership dialog field is set, so no toast appears over the dialog.
        if (vipDialog == null) {
            ToastUtil.showToast(BaiduStreetActivity.this, R.string.no_baidu_street_message);
        }
    }

    private void checkVipStatus() {
        // Member info is read from preferences on each call, so a stored change is seen at the
        // next onResume.
        member = SpUtil.getObject(this, "KEY_MEMBER_INFO", AppMember.class);
        if (AppUtils.isVipRestricted(member)) {
            // Keeps onResume from stacking a second dialog while one is still showing.
            if (vipDialog != null && vipDialog.isShowing()) {
                return;
            }
            vipDialog = new PromptToVipDialog(this);
            // Closing the dialog triggers goBack; the recharge button gets a listener with an
            // empty body.
            vipDialog.setInfo("开通会员即可解锁全部功能").setCloseListener(() -> goBack()).
                    setRechargeListener(BaiduStreetActivity::doNothing).show();
        } else {
            // Once restrictions no longer apply, a showing dialog is dismissed and the field
            // cleared, so showNoStreetMessage can toast again.
            if (vipDialog != null && vipDialog.isShowing()) {
                vipDialog.dismiss();
                vipDialog = null;
            }
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_baidu_street_layout);
        // Extras must be read before the title is set and before loadStreetView uses them.
        readIntentExtras();
        titleView = findViewById(R.id.title_name);
        backButton = findViewById(R.id.title_back_button);
        backButton.setOnClickListener(view -> onBackClick(view));
        titleView.setText(title);

        // The check runs before loading, so the dialog may already be up while the page or the
        // lookup starts.
        checkVipStatus();
        loadStreetView();
    }

    /**
     * Holds the start URL so that an intercepted app-scheme navigation can reload it.
     */
    class PanoWebClient extends WebViewClient {
        BaiduStreetActivity activity;
        String url;

        PanoWebClient(BaiduStreetActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        // 黑名单匹配
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String newUrl = request.getUrl().toString();
            // Any request URL containing pano-logo gets an empty image response with null data
            // instead of being fetched.
            if (newUrl.indexOf("pano-logo") != -1) {
                return new WebResourceResponse("image/*", "", null);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String pageUrl = request.getUrl().toString();
            // Navigations starting with baidumap always return true, so the WebView never follows
            // them. Only while the shared isFirstLoad preference is true is the start URL
            // reloaded; the flag is then set false, so later ones are just dropped.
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

    class WebSettingsSetup extends AbsAgentWebSettings {
        @Override
        protected void bindAgentWebSupport(AgentWeb webCreator) {
            // The settings themselves come from AppUtils.configureWebSettings.
            WebSettings webSettings = toSetting(webCreator.getWebCreator().getWebView()).getWebSettings();
            AppUtils.configureWebSettings(webSettings);
        }
    }

    @Override
    protected void onDestroy() {
        // Stays null when no page was ever loaded, for example when the coordinate lookup found
        // nothing.
        if (agentWeb != null) {
            agentWeb.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the membership check whenever the screen returns to the front.
        checkVipStatus();
    }

    private static void doNothing() {
    }

    public void loadByPid(String pid) {
        // A null or empty pid, for example from a lookup that answered without one, ends in the
        // no-street message.
        if (StringUtils.isEmpty(pid)) {
            showNoStreetMessage();
            return;
        }
        // The panorama id is appended to a fixed page URL that already carries preset view
        // parameters.
        String url = "https://map.baidu.com/mobile/webapp/index/streetview/ss_heading=772.1054172772455&ss_pitch=-16.529575445825927&ss_panoType=street&third_party=uriapi&hidenav=1&pid=" + pid;
        loadWebPage(url);
    }
}
