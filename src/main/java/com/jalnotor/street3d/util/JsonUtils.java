package com.jalnotor.street3d.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.infrastructure.util.LogUtil;

import java.util.List;

/**
 * JSON 与对象互转（Gson）。日期格式与 RetrofitManager 相同。
 */
public class JsonUtils {
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Returns null for null or empty text and for text that does not parse as the given type.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            LogUtil.e("JsonUtils", "解析失败：" + json);
            return null;
        }
    }

    /**
     * Parses a JSON array into a list of the given item type; null text gives null.
     */
    public static <T> List<T> parseList(String json, Class<T> cls) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
