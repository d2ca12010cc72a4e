/*
 * Exercises the four lists behind MainActivity's VR tab: domestic spots, global spots, VR scenes
 * and lives. open builds the activity, switches to the VR tab, selects a list tab, and waits until
 * that page has laid out its first row. pageAndTapFirst then checks paging against the server of
 * the StandIn rule, and tapFirst clicks row 0 and returns the intent that click started. The
 * global-spot test also builds GoogleStreetActivity from that intent and checks its WebView's URL
 * and request interception. close tears the activity down after each test.
 */
package com.jalnotor.street3d.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.activity.BaiduStreetActivity;
import com.jalnotor.street3d.activity.GoogleStreetActivity;
import com.jalnotor.street3d.activity.LiveViewActivity;
import com.jalnotor.street3d.activity.MainActivity;
import com.jalnotor.street3d.activity.StreetViewTest;
import com.jalnotor.street3d.activity.VrStreetActivity;
import com.jalnotor.street3d.entity.ScreenLive;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Scanner;

/**
 * The lists on the main screen's VR tab, their paging against the stand-in server and the screens
 * a tap opens.
 */
@RunWith(RobolectricTestRunner.class)
public class VrFragmentTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * These four fields are set by open and read by the helpers. refresh and list belong to the
     * page being waited on and are reassigned on every poll until it is ready.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SmartRefreshLayout refresh;
    private RecyclerView list;

    @Test
    public void domesticSpotsPageAndOpenBaiduStreetView() throws Exception {
        open(0);
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals("国内景区 全球景区 VR景点 景点直播", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        // Domestic spots total 22 rows: 20 on page 1, plus 2 appended by the second page.
        Intent intent = pageAndTapFirst("故宫博物院", 22, "/api/scenic/spot/list");
        assertEquals(BaiduStreetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("故宫博物院", intent.getStringExtra("title"));
        assertEquals("09002200000000000001A", intent.getStringExtra("pid"));
    }

    @Test
    public void globalSpotOpensGoogleStreetViewThatFetchesEn90WithCors() throws Exception {
        open(1);
        // The global list holds 3 rows, and autoLoadMore returns false at once, so the list has no
        // paging step.
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(refresh.autoLoadMore());
        Intent intent = tapFirst("埃菲尔铁塔");
        GoogleStreetActivity google = Robolectric.buildActivity(GoogleStreetActivity.class, intent).setup().get();
        WebView web = StreetViewTest.webView(google.findViewById(R.id.web_layout_google));
        assertEquals("埃菲尔铁塔", ((TextView) google.findViewById(R.id.title_name)).getText().toString());
        // The loaded page is the bundled google.html, with the spot's longitude and latitude and
        // the panorama server passed as query parameters.
        assertEquals("file:android_asset/web/panorama/google.html?longitude=2.294481&latitude=48.85837&server="
                + AppConfig.panoramaServiceUrl, shadowOf(web).getLastLoadedUrl());
        // AssetManager.open throws if the asset is missing, so this checks that the page the
        // WebView loads exists in the APK's assets.
        google.getAssets().open("web/panorama/google.html").close();

        // A panorama request of the page that names en90.com is fetched by the app itself.
        String url = AppConfig.panoramaServiceUrl.replace("localhost", InetAddress.getLoopbackAddress().getHostAddress()) + "?longitude=2.294481&latitude=48.85837&en90.com";
        // The proxy returns the parsed Uri from every method, which fits getUrl. A call to a
        // method with another return type, such as isForMainFrame, would throw ClassCastException.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request);
        // The intercepted response must allow any origin, and its body must contain the Eiffel
        // Tower panorama id.
        assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        try (InputStream body = response.getData()) {
            // The \A delimiter makes Scanner read the whole stream as one token.
            assertTrue(new Scanner(body, "UTF-8").useDelimiter("\\A").next().contains("\"panoId\":\"gp-eiffel\""));
        }
    }

    @Test
    public void vrScenesPageAndOpenTheViewer() throws Exception {
        open(2);
        // VR scenes total 21 rows: 20 on page 1, plus 1 appended by the second page.
        Intent intent = pageAndTapFirst("VR场景1", 21, "/api/vr/scene/list");
        assertEquals(VrStreetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppConfig.serverUrl + "vr/1.html", intent.getStringExtra("url"));
    }

    @Test
    public void livesPageAndOpenTheLiveView() throws Exception {
        open(3);
        Intent intent = pageAndTapFirst("直播1", 21, "/api/live/list");
        assertEquals(LiveViewActivity.class.getName(), intent.getComponent().getClassName());
        // The stream URL travels inside a serialized ScreenLive, not as a string extra.
        assertEquals(AppConfig.serverUrl + "live/1.m3u8", ((ScreenLive) intent.getSerializableExtra("screenLive")).getUrl());
    }

    /**
     * The main screen's VR tab at the given list, once the list shows its first page.
     */
    private void open(int tab) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // llC switches to the VR tab. The wait holds until the view pager exists and layout has
        // given it a width.
        main.findViewById(R.id.llC).performClick();
        StandIn.waitFor(() -> main.findViewById(R.id.view_pager) != null && main.findViewById(R.id.view_pager).getWidth() > 0);
        // Tapping the tab already selected (tab 0) leaves it as it is.
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(tab).select();
        StandIn.waitFor(() -> {
            Fragment vr = main.getSupportFragmentManager().findFragmentById(R.id.content);
            // Pages are looked up by the tag "f" plus the position. A page without a view yet
            // counts as not ready, and the poll tries again.
            Fragment page = vr.getChildFragmentManager().findFragmentByTag("f" + tab);
            if (page == null || page.getView() == null) {
                return false;
            }
            refresh = page.getView().findViewById(R.id.refresh_layout);
            // Tab 3 lists lives in gn_street_live; the other tabs use gn_street_rv.
            list = page.getView().findViewById(tab == 3 ? R.id.gn_street_live : R.id.gn_street_rv);
            // Ready only when the adapter has rows and row 0 has a bound view holder, so tapFirst
            // can reach it.
            return list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null;
        });
    }

    /**
     * Closing the main screen clears its shared loading dialog for the next test.
     */
    @After
    public void close() {
        // Runs pause, stop and destroy in lifecycle order; JUnit calls this even after a failed
        // test.
        controller.pause().stop().destroy();
    }

    /**
     * Page 1 holds 20 rows; a failed load more (the server's answer for path) ends its footer and
     * the next load more asks for the same page; it appends the rest and then stops; refresh shows
     * page 1 again.
     */
    private Intent pageAndTapFirst(String first, int total, String path) throws InterruptedException {
        assertEquals(20, list.getAdapter().getItemCount());
        // The next request to path fails, so this load more ends without adding rows.
        standIn.server.failNext(path);
        assertTrue(refresh.autoLoadMore());
        // Both states are awaited in turn: LoadFinish while the footer closes, then None once it
        // is back at rest, before the next load more can start.
        StandIn.waitFor(() -> refresh.getState() == RefreshState.LoadFinish);
        StandIn.waitFor(() -> refresh.getState() == RefreshState.None);
        assertEquals(20, list.getAdapter().getItemCount());
        // The retry asks for page 2 again, and the list grows to total; for example, 20 becomes 22
        // for domestic spots.
        assertTrue(refresh.autoLoadMore());
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == total && refresh.getState() == RefreshState.None);
        assertFalse(refresh.autoLoadMore());
        // autoRefresh reloads page 1, so the list drops back to 20 rows.
        assertTrue(refresh.autoRefresh());
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 20 && refresh.getState() == RefreshState.None);
        return tapFirst(first);
    }

    private Intent tapFirst(String title) throws InterruptedException {
        // Waits again because the refresh rebinds row 0. getNextStartedActivity gives null if the
        // click started nothing.
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title, ((TextView) item.findViewById(R.id.textView)).getText().toString());
        item.findViewById(R.id.rootview).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
