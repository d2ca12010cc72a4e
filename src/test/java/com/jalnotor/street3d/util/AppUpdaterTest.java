/*
 * Tests the app's update check against the server that the StandIn rule provides. On MainActivity
 * start, a newer package brings an offer dialog. Accepting it downloads under a progress dialog,
 * and afterwards no updater.apk is left. From the second row of MySetActivity's list, a current
 * version shows a toast, and a failed check falls back to Beta.checkUpgrade. Here that method is
 * replaced by ShadowBeta, which only records the call. Each test waits on a condition with
 * StandIn.waitFor instead of checking it once.
 */
package com.jalnotor.street3d.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.activity.MainActivity;
import com.jalnotor.street3d.activity.my.MySetActivity;
import com.tencent.bugly.beta.Beta;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void newerPackageOnStartDownloadsWithProgressThenRefusesTheUnsignedFile() throws Exception {
        // 地图页的加载框无限旋转：帧回调不暂停时 idle() 停不下来
        ShadowChoreographer.setPaused(true);
        Robolectric.setupActivity(MainActivity.class);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is expected to be the version name and the release note joined by a
        // full-width colon.
        assertEquals("1.2.6：街景加载更快", shadowOf(offer).getMessage().toString());
        // 下载目录在 AppUpdater 载入时取定，可能是前一个测试已删的临时目录
        String dir = ReflectionHelpers.getStaticField(AppUpdater.class, "cacheDir");
        // mkdirs creates the directory again if it was removed and does nothing if it exists, so
        // the download has a place to write.
        new File(dir).mkdirs();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog is found by identity: it is whichever dialog is latest once that is
        // no longer the offer.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        StandIn.waitFor(() -> !progress.isShowing());
        // Progress must have reached at least 99 before the dialog closed. Yet the downloaded file
        // is expected to be gone, as the test name says, because the file is refused.
        assertTrue(((ProgressBar) progress.findViewById(R.id.progress)).getProgress() >= 99);
        assertFalse(new File(dir, "updater.apk").exists());
    }

    @Test
    public void currentVersionSaysSo() throws Exception {
        // Sets the installed version code to 126, which this test expects the check to treat as
        // the latest version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(126);
        clickUpdateRow();
        StandIn.waitFor(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(shadows = ShadowBeta.class)
    public void failedCheckFallsBackToBeta() throws Exception {
        // The next request to the latest-package path fails, which should send the app to its
        // fallback.
        standIn.server.failNext("/api/app/package/latest");
        clickUpdateRow();
        StandIn.waitFor(() -> ShadowBeta.checked);
    }

    @Implements(Beta.class)
    public static class ShadowBeta {
        /**
         * Set only by the shadowed checkUpgrade; failedCheckFallsBackToBeta waits for it to turn
         * true.
         */
        static boolean checked;

        @Implementation
        protected static void checkUpgrade(boolean isManual, boolean isSilence) {
            checked = true;
        }
    }

    private static void clickUpdateRow() {
        MySetActivity activity = Robolectric.setupActivity(MySetActivity.class);
        // Position 1 is the second row of the settings list, the one that starts the update check.
        shadowOf((ListView) activity.findViewById(R.id.my_set_listview)).performItemClick(1);
    }
}
