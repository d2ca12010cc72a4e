/*
 * Covers the splash screen's start-up: the first-run agreement dialog, the init call to the
 * StandIn server and the member refresh. Agreeing applies the server's app key, caches the
 * recharge plans, replaces the stored member with the server's copy and opens MainActivity.
 * Cancelling finishes both the splash and the intro. A token the server no longer knows clears the
 * local member and token but still opens main. An unreachable server shows a network error dialog
 * whose button finishes the screen. A failed answer only toasts and leaves the screen open.
 */
package com.jalnotor.street3d.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.activity.my.PrivacyActivity;
import com.jalnotor.street3d.activity.my.UserAgreementActivity;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.RechargeSetting;
import com.jalnotor.street3d.util.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void agreeAppliesConfigCachesPlansRefreshesMemberAndOpensMain() throws Exception {
        // Gives the app a token the server knows. The stale nickname that follows proves the
        // member is refreshed from the server.
        standIn.logIn("13800138000");
        SpUtil.putString(app, "KEY_MEMBER_INFO", "{\"nickName\":\"旧昵称\"}");
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView info = agreement.findViewById(R.id.tv_info);
        List<String> opened = new ArrayList<>();
        // Each clickable span in the agreement text starts an activity. containsAll ignores their
        // order and any further links.
        for (ClickableSpan link : ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)) {
            link.onClick(info);
            opened.add(nextStarted(activity));
        }
        assertTrue(opened.containsAll(Arrays.asList(UserAgreementActivity.class.getName(), PrivacyActivity.class.getName())));

        agreement.findViewById(R.id.btn_confirm).performClick();
        StandIn.waitFor(activity::isFinishing);
        // Agreeing clears the first-run flag. The later tests set it to false themselves so that
        // no dialog appears.
        assertFalse(SpUtil.getBoolean(app, "KEY_IS_FIRST_IN_STREET3D"));
        assertEquals("standin-app-key", AppConfig.appKey);
        // The three plans come from the server's data.
        assertEquals(3, SpUtil.getList(app, "KEY_RECHARGE_SETTING", RechargeSetting.class).size());
        assertEquals("用户8000", SpUtil.getObject(app, "KEY_MEMBER_INFO", AppMember.class).getNickName());
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void disagreeExitsTheApp() {
        // The intro is started first so the test can check that cancelling in the splash finishes
        // it too.
        Activity intro = Robolectric.setupActivity(IntroductoryActivity.class);
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(intro.isFinishing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedTokenClearsMemberAndTokenAndStillOpensMain() throws Exception {
        SpUtil.putBoolean(app, "KEY_IS_FIRST_IN_STREET3D", false);
        String token = standIn.logIn("13800138000");
        // Removing the token from the server's table makes the server refuse it on the next start.
        standIn.server.data.getAsJsonObject("tokens").remove(token);
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        StandIn.waitFor(activity::isFinishing);
        assertNull(SpUtil.getString(app, "KEY_MEMBER_INFO"));
        assertNull(SpUtil.getString(app, "KEY_MEMBER_TOKEN"));
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void serverDownShowsTheNetworkErrorDialogAndFailedAnswerTheToast() throws Exception {
        SpUtil.putBoolean(app, "KEY_IS_FIRST_IN_STREET3D", false);
        // Sends the init request to port 1 on this machine, so it fails to connect instead of
        // reaching the server.
        AppConfig.initUrl = "http://localhost:1/app/config/init";
        SplashScreenActivity down = Robolectric.setupActivity(SplashScreenActivity.class);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络请求错误，请确认是否连接网络。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(down::isFinishing);

        // Points init back at the server before the second case.
        AppConfig.initUrl = AppConfig.serverUrl + "app/config/init";
        // Makes the server's next answer on this path a failure.
        standIn.server.failNext("/app/config/init");
        SplashScreenActivity failed = Robolectric.setupActivity(SplashScreenActivity.class);
        StandIn.waitFor(() -> "初始化失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());
        // A failed answer starts no activity at all.
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one started
     * screen and the next call sees the following one.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
