// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (analytics SDK, not served by any
// registry). Nothing is sent anywhere: after UMConfigure.init it times the page sessions and
// writes them to the log when UMConfigure's log is on.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {
    private static String currentPage;
    private static long resumedAt;

    public static void onResume(Context context) {
        if (!UMConfigure.isInit()) {
            return;
        }
        currentPage = context.getClass().getSimpleName();
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Context context) {
        endSession();
    }

    public static void onKillProcess(Context context) {
        endSession();
        UMConfigure.log("onKillProcess");
    }

    private static void endSession() {
        if (currentPage == null) {
            return;
        }
        UMConfigure.log("session " + currentPage + " " + (SystemClock.elapsedRealtime() - resumedAt) + "ms");
        currentPage = null;
    }
}
