/*
 * Reads and writes the search history string through SpUtil. getString gives null when nothing is
 * stored, and putString with null deletes the key.
 */
package com.jalnotor.street3d.ui.search;

import android.content.Context;

import com.jalnotor.street3d.util.SpUtil;

/**
 * 搜索历史的存取。历史是选中地点列表的 JSON，旧的在前；去重、最多五条由搜索页维护。
 * 百度和高德两个搜索页用同一个 key，共用一份历史。
 */
public class SearchHistoryStore {

    public static String getString(Context context, String key) {
        return SpUtil.getString(context, key);
    }

    public static void putString(Context context, String key, String value) {
        SpUtil.putString(context, key, value);
    }
}
