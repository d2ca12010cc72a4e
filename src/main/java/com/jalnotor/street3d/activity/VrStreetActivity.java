/*
 * Shows the page named by the intent extras "title" and "url" inside an AgentWeb view, and once
 * the page has loaded it injects JavaScript that hides some of its elements. On creation it reads
 * the cached member profile, and if AppUtils.isVipRestricted returns true it shows a membership
 * prompt over the page. PageLoadClient and hideAdHandler work together through message 1: the
 * first page finish injects the script and starts the handler loop, later page finishes see the
 * pending message, and onDestroy clears it.
 */
package com.jalnotor.street3d.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.infrastructure.util.ToastUtil;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.WebViewClient;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.ui.dialog.PromptToVipDialog;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.StringUtils;

/**
 * 百度实景
 */
public class VrStreetActivity extends MyBaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private String pageTitle;
    private String pageUrl;
    private LinearLayout webLayout;
    /**
     * agentWeb is only built when a non-empty url arrives; otherwise it stays null.
     */
    private AgentWeb agentWeb;
    private AppMember member;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_baidu_street_layout);
        loadIntentData();
        // The page still loads behind the prompt; only the prompt's close action leaves, through
        // navigateBack.
        if (AppUtils.isVipRestricted(member)) {
            new PromptToVipDialog(this).setInfo("开通会员即可解锁全部功能").setCloseListener(this::navigateBack)
                    .setRechargeListener(VrStreetActivity::dismissVipPrompt).show();
        }
        titleView = findViewById(R.id.title_name);
        backButton = findViewById(R.id.title_back_button);
        backButton.setOnClickListener(this::onBackClicked);
        titleView.setText(pageTitle);
        // Without a url no web view is created, and only a toast explains why.
        if (StringUtils.isNotEmpty(pageUrl)) {
            setupWebView(pageUrl);
        } else {
            ToastUtil.showToast(this, "未获取有效的加载实景参数！");
        }
    }

    private void loadIntentData() {
        member = SpUtil.getObject(this, "KEY_MEMBER_INFO", AppMember.class);
        Intent intent = getIntent();
        pageTitle = intent.getStringExtra("title");
        pageUrl = intent.getStringExtra("url");
    }

    /**
     * navigateBack and onBackClicked both send a synthetic KEYCODE_BACK press to onKeyDown, so the
     * prompt's close button and the title-bar back button follow the same path as the hardware
     * back key.
     */
    private void navigateBack() {
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
    }

    private void onBackClicked(View v) {
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
    }

    private void setupWebView(String url) {
        webLayout = findViewById(R.id.web_layout);
        // Layout params of -1 by -1 are MATCH_PARENT in both directions. The settings come from
        // WebSettingsConfigurator, and go(url) starts the first load.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webLayout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(new PageLoadClient(this, url))
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setAgentWebWebSettings(new WebSettingsConfigurator())
                .createAgentWeb()
                .ready()
                .go(url);
    }

    private static void dismissVipPrompt() {
    }

    @Override
    protected void onDestroy() {
        // Clearing the messages ends the 2 s loop, so the handler no longer holds this screen.
        hideAdHandler.removeCallbacksAndMessages(null);
        // agentWeb is null when no url was given, because setupWebView never ran.
        if (agentWeb != null) {
            agentWeb.destroy();
        }
        super.onDestroy();
    }

    class PageLoadClient extends WebViewClient {
        /**
         * Holds the activity so the client can reach its handler and hideAds.
         */
        VrStreetActivity host;
        String url;

        PageLoadClient(VrStreetActivity aty, String url) {
            this.host = aty;
            this.url = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The script needs the loaded document, so it is injected when the page has finished,
            // not when it starts. hideAdHandler re-posts message 1 every 2 s once the first one is
            // sent, so a message is always pending after that. At the first page finish (t=0) the
            // script is injected and message 1 is posted for t=2000. Every later page finish finds
            // a pending message and skips the injection. Both run on the main thread, so there is
            // no gap between the handler handling and re-posting the message.
            if (!host.hideAdHandler.hasMessages(1)) {
                host.hideAds();
                host.hideAdHandler.sendEmptyMessageDelayed(1, 2000L);
            }
        }
    }

    // 循环发送消息 1，onPageFinished 据此只注入一次脚本
    private Handler hideAdHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Whatever message arrives, 1 is posted again 2000 ms later and no other work is done.
            // The handler is created while the activity is being constructed on the main thread,
            // so it uses the main looper.
            sendEmptyMessageDelayed(1, 2000L);
        }
    };

    /**
     * A "javascript:" URL runs in the current document without navigating away from it. hideAd is
     * defined twice, first through the WebView directly and then through AgentWeb's loader, and
     * the second definition replaces the first. That later version also hides the first element of
     * a second class.
     */
    private void hideAds() {
        agentWeb.getWebCreator().getWebView().loadUrl("javascript:function hideAd() {var adDiv = document.getElementsByClassName('Ads_ads_2vcYaB');adDiv[0].style.display='none'}");
        agentWeb.getUrlLoader().loadUrl(
                "javascript:function hideAd() {" +
                        "var adDiv = document.getElementsByClassName('Ads_ads_2vcYaB');" +
                        "if(adDiv != null) {" +
                        "adDiv[0].style.display='none';" +
                        "} else { " +
                        "alert('addiv is null')" +
                        "}" +
                        "document.getElementsByClassName('Button_btn_3I1HLL')[0].style.display = 'none'" +
                        "}"
        );
        // The call is made after both definitions have been sent, so it runs whichever version of
        // hideAd the page holds last.
        agentWeb.getUrlLoader().loadUrl("javascript:hideAd();");
    }

    /**
     * Runs all four hiders in turn; each one defines a page function and then calls it by name.
     */
    private void hideWebPageElements() {
        hideAds();
        hideBottomBar();
        hideLogo();
        hideTopBar();
    }

    private void hideLogo() {
        agentWeb.getUrlLoader().loadUrl("javascript:function hideLogo() {var btnRight = document.getElementsByClassName('TitleContainer_title_3n-dyo');btnRight[0].style.display='none'}");
        agentWeb.getUrlLoader().loadUrl("javascript:hideLogo()");
    }

    private void hideBottomBar() {
        agentWeb.getUrlLoader().loadUrl("javascript:function hideBottom() {var btnRight = document.getElementsByClassName('Theme1_component_k85rpQ');btnRight[0].style.display='none'}");
        agentWeb.getUrlLoader().loadUrl("javascript:hideBottom()");
    }

    private void hideTopBar() {
        // Unlike the other hiders, which hide only the first matching element (index 0), hideTop
        // loops over every matching element.
        agentWeb.getUrlLoader().loadUrl("javascript:function hideTop() {var btnRight = document.getElementsByClassName('TitleContainer_author_3Po4nX');for(var index = 0; index < btnRight.length; index++) {btnRight[index].style.display = 'none';}}");
        agentWeb.getUrlLoader().loadUrl("javascript:hideTop()");
    }

    //Webview的一些设置
    class WebSettingsConfigurator extends AbsAgentWebSettings {

        @SuppressLint("WrongConstant")
        @Override
        protected void bindAgentWebSupport(AgentWeb web) {
            // JavaScript must be on for the injected scripts to run. Wide viewport together with
            // overview mode fits the page to the screen width, and LOAD_NO_CACHE fetches every
            // resource from the network rather than the cache.
            WebSettings setting = toSetting(web.getWebCreator().getWebView()).getWebSettings();
            setting.setJavaScriptEnabled(true);
            setting.setDomStorageEnabled(true);
            setting.setLoadsImagesAutomatically(true);
            setting.setBlockNetworkImage(false);
            setting.setUseWideViewPort(true);
            setting.setLoadWithOverviewMode(true);
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }
}
