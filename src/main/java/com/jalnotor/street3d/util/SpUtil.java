package com.jalnotor.street3d.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 本地存储（SharedPreferences）。对象和列表存为 JSON 文本；存 null 即删除该键。
 */
public class SpUtil {
    private static final String FILE_NAME = "street3d";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until a value is stored under the key, so a "first time" flag needs no setup.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, true);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        if (value == null) {
            getSp(context).edit().remove(key).apply();
            return;
        }
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * Booleans and strings are stored as such, null removes the key, any other value is stored as
     * JSON.
     */
    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(context, key, (Boolean) value);
        } else if (value == null || value instanceof String) {
            putString(context, key, (String) value);
        } else {
            putObject(context, key, value);
        }
    }

    public static <T> T getObject(Context context, String key, Class<T> cls) {
        return JsonUtils.fromJson(getString(context, key), cls);
    }

    public static void putObject(Context context, String key, Object value) {
        putString(context, key, value == null ? null : JsonUtils.toJson(value));
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static <T> List<T> getList(Context context, String key, Class<T> cls) {
        return JsonUtils.parseList(getString(context, key), cls);
    }
}
