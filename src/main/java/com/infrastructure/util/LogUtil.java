/*
 * Static wrappers over android.util.Log.
 */
package com.infrastructure.util;

import android.util.Log;

/**
 * 日志输出，一个级别一个方法；不给 tag 时用默认 tag。
 */
public class LogUtil {
    private static final String TAG = "street3d";

    /**
     * String.valueOf turns a null message into the text "null" before it reaches Log.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * Unlike d and e, i has no overload without a tag, so callers must always pass one.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
