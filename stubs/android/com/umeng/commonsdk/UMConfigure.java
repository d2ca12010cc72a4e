// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (analytics SDK, not served by any
// registry): a plain stand-in that lets the app's calls run; nothing is recorded or sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
