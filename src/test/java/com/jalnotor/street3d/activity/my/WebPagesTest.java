/*
 * Opens each of four web-page screens. For each, it checks that the page loads under
 * AppConfig.webViewUrl, that the URL answers HTTP 200, that the progress bar follows the
 * WebChromeClient and hides at 100, and that the WebViewClient loads followed links in the same
 * WebView.
 */
package com.jalnotor.street3d.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void eachPageLoadsUnderWebViewUrlWithItsProgressBarAndKeepsLinksInside() throws Exception {
        check(ProblemActivity.class, "problem.html", R.id.problem_web_content, R.id.problem_progressBar);
        check(UserAgreementActivity.class, "user_agreement.html", R.id.ua_web_content, R.id.ua_progressBar);
        check(PrivacyActivity.class, "privacy.html", R.id.privacy_web_content, R.id.privacy_progressBar);
        check(ContactUsActivity.class, "contact_us.html", R.id.cm_web_content, R.id.cm_progressBar);
    }

    private static void check(Class<? extends Activity> screen, String page, int webId, int barId) throws Exception {
        Activity activity = Robolectric.setupActivity(screen);
        WebView web = activity.findViewById(webId);
        ProgressBar bar = activity.findViewById(barId);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(AppConfig.webViewUrl + page, shadow.getLastLoadedUrl());
        // Opens a real connection to the loaded URL, so the page must be served while the test
        // runs.
        assertEquals(200, ((HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection()).getResponseCode());

        // Progress is fed straight to the screen's chrome client: at 40 the bar is visible with
        // value 40, and at 100 it is gone.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        String link = AppConfig.webViewUrl + "privacy.html#link";
        // Returning true means the app handled the link itself, and the last loaded URL shows it
        // was loaded in this WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
    }
}
