// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (analytics SDK, not served by any
// registry): a plain stand-in that lets the app's calls run; nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
