package com.jalnotor.street3d.base;

import android.content.Context;
import android.util.Log;

import com.infrastructure.util.LogUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.util.AppConstants;
import com.jalnotor.street3d.util.SpUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * App-wide helpers: starts Bugly (crash reports and Beta upgrades), writes the app's logs, reports
 * errors to Bugly, and saves the login token.
 */
public class AppHelper {
    private static final String TAG = "AppHelper";
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    public static void init(Context context) {
        Bugly.init(context.getApplicationContext(), BUGLY_APP_ID, AppConfig.isDebug);
    }

    public static void log(String msg) {
        LogUtil.i(TAG, msg);
    }

    public static void logError(String msg) {
        LogUtil.e(TAG, msg);
    }

    public static void logError(String msg, Throwable e) {
        logException(msg, e);
    }

    public static void logException(Throwable e) {
        LogUtil.e(TAG, Log.getStackTraceString(e));
    }

    public static void logException(String msg, Throwable e) {
        LogUtil.e(TAG, msg + "\n" + Log.getStackTraceString(e));
    }

    /**
     * Logs where it was called from, for failures that carry no message or exception.
     */
    public static void logFailure() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        LogUtil.e(TAG, "failure at " + caller);
    }

    /**
     * Logs the message and sends it to Bugly as a caught exception. Bugly drops it when it has
     * not been started (init runs only in release builds).
     */
    public static void reportError(String msg) {
        LogUtil.e(TAG, msg);
        CrashReport.postCatchedException(new Exception(msg));
    }

    /**
     * The token goes under the same key that HttpInterceptors reads for the Authorization header.
     */
    public static void saveToken(String token) {
        SpUtil.putString(MyBaseApplication.getInstance(), AppConstants.PreferenceKeys.MEMBER_TOKEN_KEY, token);
    }
}
