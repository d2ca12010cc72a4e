// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (analytics SDK, not served by any
// registry). Nothing is sent anywhere; it only keeps the state the app sets.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    static final String TAG = "UMConfigure";
    static boolean logEnabled;
    static boolean initialized;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        log("preInit appKey=" + appKey + " channel=" + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
        log("init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    public static boolean isInit() {
        return initialized;
    }

    public static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }
}
