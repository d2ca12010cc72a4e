/*
 * Reads device details from Build and a random id kept in SpUtil; getDeviceInfo combines them into
 * one JSON string.
 */
package com.jalnotor.street3d.util;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 设备信息：系统版本、型号、厂商，以及本应用生成并保存的设备标识。
 */
public class DeviceInfoUtils {

    /**
     * Generated once per install and kept under AppConstants.PreferenceKeys.DEVICE_ID_KEY.
     */
    public static String getDeviceId(Context context) {
        String deviceId = SpUtil.getString(context, AppConstants.PreferenceKeys.DEVICE_ID_KEY);
        // A missing (null) or empty value both lead to a new random UUID. It is saved, so later
        // calls return the same id, and clearing the app's storage produces a new one.
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SpUtil.putString(context, AppConstants.PreferenceKeys.DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The terminal info sent with a login, as JSON, e.g.
     * {"deviceId":"…","manufacturer":"Xiaomi","model":"M2012K11AC","osVersion":"13"}.
     */
    public static String getDeviceInfo(Context context) {
        // LinkedHashMap keeps insertion order, so the JSON keys always appear in this order.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("deviceId", getDeviceId(context));
        info.put("manufacturer", getManufacturer());
        info.put("model", getModel());
        info.put("osVersion", getOsVersion());
        return JsonUtils.toJson(info);
    }
}
