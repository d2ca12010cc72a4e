/*
 * Shared constants: permission request codes, response codes, preference keys, broadcast action
 * names, map type names, a phone number pattern and permission groups. Nothing here holds state;
 * each value is a fixed string, number or array read by callers.
 */
package com.jalnotor.street3d.util;

public class AppConstants {
    /**
     * The three request codes differ from each other, so a permission result can be matched to the
     * request that caused it.
     */
    public static final int REQUEST_CODE_STORAGE = 1001;
    public static final int REQUEST_CODE_LOCATION = 1002;
    public static final int REQUEST_CODE_PHONE = 1003;

    /**
     * The 6000–6002 codes are numeric status values checked against responses, kept apart from the
     * request codes above.
     */
    public static final int CODE_VIP_LIMIT = 6000;
    public static final int CODE_MEMBER_EXPIRED = 6001;
    public static final int CODE_TOKEN_INVALID = 6002;
    public static final int MAX_RETRY_COUNT = 5;

    // 本地存储键名
    public static class PreferenceKeys {
        /**
         * Key strings under which values are stored in local preferences; changing one leaves data
         * saved under the old key unreadable.
         */
        public static final String DEVICE_ID_KEY = "KEY_DEVICE_ID";
        public static final String MEMBER_TOKEN_KEY = "KEY_MEMBER_TOKEN";
        public static final String MEMBER_INFO_KEY = "KEY_MEMBER_INFO";
        public static final String RECHARGE_SETTING_KEY = "KEY_RECHARGE_SETTING";
        public static final String FIRST_IN_KEY = "KEY_IS_FIRST_IN_STREET3D";
        public static final String LAST_LOCAL_KEY = "KEY_STREE3D_LAST_LOCAL";
    }

    /**
     * Action strings for broadcast intents; a sender and a receiver must use the same constant to
     * match.
     */
    public static final String ACTION_LOCATION_PERMISSION_SUCCESS = "com.jalnotor.LOCATION_PERMISSION_SUCCESS";
    public static final String ACTION_LOCATION_PERMISSION_ERROR = "com.jalnotor.LOCATION_PERMISSION_ERROR";
    public static final String ACTION_LOCATION_START = "com.jalnotor.ACTION_LOCATION_START";
    public static final String ACTION_VIP_ZOOM_LIMIT = "com.jalnotor.ACTION_VIP_ZOOM_LIMIT";
    public static final String ACTION_MEMBER_INFO_CHANGE = "com.jalnotor.ACTION_MEMBER_INFO_CHANGE";
    public static final String ACTION_JS_BRIDGE_OPEN_LUOPAN = "com.jalnotor.ACTION_JS_BRIDGE_OPEN_LUOPAN";
    public static final String ACTION_JS_BRIDGE_HEADING_CHANGE = "com.jalnotor.ACTION_JS_BRIDGE_HEADING_CHANGE";
    public static final String ACTION_JS_BRIDGE_OPEN_COMPASS = "com.jalnotor.ACTION_JS_BRIDGE_OPEN_COMPASS";
    // 地图类型
    public static final String MAP_TYPE_BAIDU = "baidu";
    public static final String MAP_TYPE_GAODE = "gaode";

    // 手机号正则表达式
    public static final String PHONE_NUMBER_REGEX = "^(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$";

    // 存储权限
    public static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    // 定位权限
    public static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

}
