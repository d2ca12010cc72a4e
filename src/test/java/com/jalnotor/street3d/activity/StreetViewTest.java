/*
 * Tests the web-based street and VR screens and the member gate in front of them. A plain Activity
 * serves as host: the screens' static start methods launch from it. started() takes the intent the
 * host recorded and builds the named activity through setup. webView digs the WebView out of the
 * layout AgentWeb fills, and loaded reads the last URL that view loaded. member stores a member
 * valid for one more day, and PlayerTest uses it too.
 */
package com.jalnotor.street3d.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.GPS;
import com.jalnotor.street3d.entity.ScreenLive;
import com.jalnotor.street3d.ui.dialog.PromptToVipDialog;
import com.jalnotor.street3d.util.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StreetViewTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each test, so each test gets a fresh host with an
     * empty queue of started intents.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);

    @Test
    public void baiduStreetLoadsByUrlByPidAndByTheNearestPanorama() throws Exception {
        member(app);
        // When a URL is given, it is loaded as is. With null, the screen builds a URL that ends in
        // the pid.
        BaiduStreetActivity.startByPid(host, "外滩", AppConfig.webViewUrl + "problem.html", "09002200121902171551333445E");
        BaiduStreetActivity byUrl = started();
        assertEquals("外滩", ((TextView) byUrl.findViewById(R.id.title_name)).getText().toString());
        assertEquals(AppConfig.webViewUrl + "problem.html", loaded(byUrl));
        BaiduStreetActivity.startByPid(host, "外滩", null, "09002200121902171551333445E");
        assertTrue(loaded(started()).endsWith("&pid=09002200121902171551333445E"));

        // By coordinates, the screen asks the server for the nearest panorama asynchronously, so
        // the test waits until a WebView is added.
        BaiduStreetActivity.startByGps(host, "国内街景", new GPS(39.917, 116.41));
        BaiduStreetActivity byGps = started();
        StandIn.waitFor(() -> ((ViewGroup) byGps.findViewById(R.id.web_layout)).getChildCount() > 0);
        assertTrue(loaded(byGps).endsWith("&pid=09002200121902171548083842B"));

        // the street-view page opened by coordinates asks the same lookup
        BaiduStreetBakActivity.startByCoords(host, 39.917, 116.41);
        BaiduStreetBakActivity bak = started();
        StandIn.waitFor(() -> ((ViewGroup) bak.findViewById(R.id.web_layout)).getChildCount() > 0);
        assertTrue(shadowOf(webView(bak.findViewById(R.id.web_layout))).getLastLoadedUrl().endsWith("&pid=09002200121902171548083842B"));
    }

    @Test
    public void baiduStreetWithoutPanoramaOrPlaceSaysSoAndLoadsNothing() throws Exception {
        member(app);
        // These coordinates have no panorama in the server's data, so the screen shows a toast and
        // never adds a WebView.
        BaiduStreetActivity.startByGps(host, "国内街景", new GPS(30.0, 100.0));
        BaiduStreetActivity far = started();
        StandIn.waitFor(() -> "该位置暂无街景".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) far.findViewById(R.id.web_layout)).getChildCount());

        // An empty pid with no URL is refused at once during setup.
        BaiduStreetActivity.startByPid(host, "外滩", null, "");
        BaiduStreetActivity none = started();
        assertEquals("未获取到有效的位置参数！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.web_layout)).getChildCount());
    }

    @Test
    public void bakActivityShowsTitleColourFromTheFlagLoadsTheUrlAndItsArrowCloses() throws Exception {
        String url = AppConfig.webViewUrl + "problem.html";
        // The flag true gives a black title bar and false a transparent one. In both cases the
        // given URL is loaded unchanged.
        BaiduStreetBakActivity.startWithUrl(host, url, "外滩街景", true);
        BaiduStreetBakActivity black = started();
        assertEquals("外滩街景", ((TextView) black.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(black.getColor(R.color.black), ((ColorDrawable) black.findViewById(R.id.llTitleContainer).getBackground()).getColor());
        assertEquals(url, shadowOf(webView(black.findViewById(R.id.web_layout))).getLastLoadedUrl());
        BaiduStreetBakActivity.startWithUrl(host, url, "街景", false);
        BaiduStreetBakActivity clear = started();
        assertEquals(clear.getColor(R.color.transparent), ((ColorDrawable) clear.findViewById(R.id.llTitleContainer).getBackground()).getColor());
        clear.findViewById(R.id.iv_back).performClick();
        assertTrue(clear.isFinishing());
    }

    @Test
    public void vrStreetLoadsTheSceneAndInjectsItsHidingScriptsOnceThePageHasLoaded() throws Exception {
        member(app);
        String url = AppConfig.serverUrl + "vr/1.html";
        ActivityController<VrStreetActivity> controller = Robolectric.buildActivity(VrStreetActivity.class, vrIntent(url)).setup();
        WebView web = webView(controller.get().findViewById(R.id.web_layout));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the page's elements exist only once it has loaded
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Finishing the first page injects the ad-hiding script, which becomes the last loaded
        // URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("javascript:hideAd();", shadowOf(web).getLastLoadedUrl());
        web.loadUrl(url + "#2");
        // A later page finish leaves the page's own URL as the last one loaded, so the script is
        // not loaded again.
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "#2");
        assertEquals(url + "#2", shadowOf(web).getLastLoadedUrl());
        // closing the screen ends the handler's 2 s loop
        Field field = VrStreetActivity.class.getDeclaredField("hideAdHandler");
        field.setAccessible(true);
        Handler loop = (Handler) field.get(controller.get());
        // A queued message with what 1 shows the repeating loop is scheduled while the screen
        // lives.
        assertTrue(loop.hasMessages(1));
        controller.pause().stop().destroy();
        assertFalse(loop.hasMessages(1));

        // A missing URL is refused during setup.
        Robolectric.buildActivity(VrStreetActivity.class, vrIntent(null)).setup();
        assertEquals("未获取有效的加载实景参数！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nonMembersGetTheVipPromptWhoseCloseGoesBack() throws Exception {
        ShadowChoreographer.setPaused(true);
        ScreenLive live = new ScreenLive();
        live.setUrl(AppConfig.serverUrl + "live/1.m3u8");
        // The four gated screens, each with enough extras to start. No member is stored in this
        // test.
        Intent[] intents = {
                new Intent(app, BaiduStreetActivity.class).putExtra("pid", "09002200121902171551333445E"),
                new Intent(app, GoogleStreetActivity.class).putExtra("url", "file:android_asset/web/panorama/google.html"),
                vrIntent(AppConfig.serverUrl + "vr/1.html"),
                new Intent(app, LiveViewActivity.class).putExtra("screenLive", live)};
        // Each screen must show the VIP prompt. Closing it dismisses the prompt and finishes that
        // screen.
        for (Intent intent : intents) {
            Activity activity = launch(intent);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt instanceof PromptToVipDialog && prompt.isShowing());
            assertEquals("开通会员即可解锁全部功能", ((TextView) prompt.findViewById(R.id.tv_info)).getText().toString());
            prompt.findViewById(R.id.close_btn).performClick();
            assertFalse(prompt.isShowing());
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * A member whose membership runs for another day, stored where the app keeps it after a login.
     */
    static void member(Context app) {
        AppMember member = new AppMember();
        member.setIsMember("Y");
        // The expiry is 86400000 ms, which is 24 hours, after now.
        member.setExpirationTime(new Date(System.currentTimeMillis() + 86400000L));
        SpUtil.putObject(app, "KEY_MEMBER_INFO", member);
    }

    /**
     * The WebView that AgentWeb put into the layout, inside its progress-bar frame.
     */
    public static WebView webView(ViewGroup layout) {
        // Child 0 of the layout is the progress-bar frame, and that frame's child 0 is the
        // WebView.
        return (WebView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
    }

    private Intent vrIntent(String url) {
        return new Intent(app, VrStreetActivity.class).putExtra("title", "VR场景1").putExtra("url", url);
    }

    private static String loaded(BaiduStreetActivity activity) {
        return shadowOf(webView(activity.findViewById(R.id.web_layout))).getLastLoadedUrl();
    }

    /**
     * The screen the host was last asked to start, started.
     */
    private <T extends Activity> T started() throws ClassNotFoundException {
        // If the host started nothing, getNextStartedActivity returns null and launch throws a
        // NullPointerException.
        return launch(shadowOf(host).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name. The cast to T is unchecked, so a wrong
        // T fails only where the caller assigns the result.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
