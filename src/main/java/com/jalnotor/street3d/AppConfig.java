/*
 * Holds app-wide settings as mutable static fields. The defaults are built from serverUrl when the
 * class loads, and applyServerConfig overwrites them once the server's ConfigBean arrives. Readers
 * see whatever value is current when they read, so code that runs before the server config is
 * applied gets the defaults.
 */
package com.jalnotor.street3d;

import com.jalnotor.street3d.entity.ConfigBean;
import com.jalnotor.street3d.entity.enums.MyChannelEnum;

/**
 * 应用配置：启动时由服务器配置（ConfigBean）覆盖，未下发的项保留默认值。
 */
public class AppConfig {

    // 服务器地址，其余地址默认都在它之下
    public static String serverUrl = System.getProperty("street3d.server", "http://localhost:18730/");

    // 初始化配置接口
    public static String initUrl = serverUrl + "app/config/init";
    // 接口基础地址，Retrofit 要求以 "/" 结尾
    public static String apiBaseUrl = serverUrl + "api/";

    // POI 检索
    public static String poiPlatform = "baidu";
    /**
     * The derived addresses are joined once, when the class is initialized. Reassigning serverUrl
     * later does not change them, and applyServerConfig never touches serverUrl or initUrl.
     */
    public static String baiduSuggestUrl = serverUrl + "baidu/place/v2/suggestion";
    public static String baiduPoiAk = "";
    /**
     * applyServerConfig never replaces the amap suggestion address; only the key amapPoiAk can
     * come from the server.
     */
    public static String amapSuggestUrl = serverUrl + "amap/v3/assistant/inputtips";
    public static String amapPoiAk = "";

    // 百度街景查询（按墨卡托坐标找最近的全景）
    public static String baiduStreetHost = serverUrl + "sv";

    // WebView 页面
    public static String webViewUrl = serverUrl + "web/";
    public static String webViewMapUrl = serverUrl + "map3d/index.html";
    public static String panoramaServiceUrl = serverUrl + "panorama/";
    // 地图页面中改为从 assets/map3d/ 加载的脚本
    public static String[] excludeJsList = {"map3d.js"};

    // 分享地址
    public static String shareHost = serverUrl + "share/";

    // 客服
    public static boolean kfShow = false;
    public static String kfUrl = serverUrl + "kf/";
    public static String kfCorpId = "";

    // 微信
    public static String wxAppid = "";

    // 支付方式
    public static boolean wxPayOpen = true;
    public static boolean aliPayOpen = true;

    // 会员与地图缩放
    public static boolean enabledVip = true;
    public static int vipZoom = 15;
    public static int defaultZoom = 12;

    // 请求签名
    public static boolean enabled = false;
    public static String appKey = "";

    // 应用信息，cacheVersion 作为 tenantId 发送
    public static String appName = "street3d";
    public static int cacheVersion = 1;
    public static boolean isDebug = false;

    // 渠道，启动页按清单中的 MY_CHANNEL 设置
    public static MyChannelEnum channel = MyChannelEnum.unknown;

    // 服务器下发的原始配置
    public static ConfigBean serverConfig = new ConfigBean();

    /**
     * 应用服务器配置，为 null 的项保留当前值
     */
    public static void applyServerConfig(ConfigBean config) {
        // The raw config is stored before any getter is called, so config must not be null. A null
        // argument stores null and then fails on the first getter.
        serverConfig = config;
        apiBaseUrl = orDefault(config.getAppBaseUrl(), apiBaseUrl);
        baiduSuggestUrl = orDefault(config.getBdPoiUrl(), baiduSuggestUrl);
        baiduPoiAk = orDefault(config.getBdPoiAk(), baiduPoiAk);
        amapPoiAk = orDefault(config.getGdPoiAk(), amapPoiAk);
        poiPlatform = orDefault(config.getPoiPlatform(), poiPlatform);
        webViewUrl = orDefault(config.getWebViewUrl(), webViewUrl);
        webViewMapUrl = orDefault(config.getWebViewMapUrl(), webViewMapUrl);
        panoramaServiceUrl = orDefault(config.getPanoramaServiceUrl(), panoramaServiceUrl);
        // The list is replaced rather than merged. It is split on commas only, so "a.js,b.js"
        // gives two entries, and any spaces around a name stay part of that name.
        if (config.getExcludeJsList() != null) {
            excludeJsList = config.getExcludeJsList().split(",");
        }
        shareHost = orDefault(config.getShareUrl(), shareHost);
        kfShow = orDefault(config.getKfShow(), kfShow);
        kfUrl = orDefault(config.getKfUrl(), kfUrl);
        kfCorpId = orDefault(config.getKfCorpId(), kfCorpId);
        wxAppid = orDefault(config.getWxAppid(), wxAppid);
        wxPayOpen = orDefault(config.isWxPayOpen(), wxPayOpen);
        aliPayOpen = orDefault(config.isAliPayOpen(), aliPayOpen);
        enabledVip = orDefault(config.getEnabledVip(), enabledVip);
        // Every field follows the same rule. For example, if the server sends vipZoom 16 but no
        // defaultZoom, vipZoom becomes 16 and defaultZoom stays 12.
        vipZoom = orDefault(config.getVipZoom(), vipZoom);
        defaultZoom = orDefault(config.getDefaultZoom(), defaultZoom);
        enabled = orDefault(config.isEnabled(), enabled);
        appKey = orDefault(config.getAppKey(), appKey);
    }

    /**
     * Generic, so one helper serves strings, booleans and integers. A boxed null falls back to the
     * default, and a primitive field receives the unboxed result.
     */
    private static <T> T orDefault(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }
}
