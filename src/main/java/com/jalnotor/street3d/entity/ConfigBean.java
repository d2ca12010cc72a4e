/*
 * Holds the app's configuration values as a plain bean: service URLs and keys as Strings, switches
 * as Boolean and zoom levels as Integer. Boxed fields stay null until set. txCDLP and
 * compassNeedVip are primitives with initial values, so they always read as a definite true or
 * false. Nothing here validates or combines values; each getter returns the field as stored.
 */
package com.jalnotor.street3d.entity;

/**
 * 功  能：  基本信息-APP配置项
 *
 */
public class ConfigBean {


    private String appBaseUrl; //应用-请求-URL地址


    /**
     * Keys and URLs are stored as given; this class does not check that they are non-empty or well
     * formed.
     */
    private String bdPoiAk; //百度-POI-app key
    private String bdPoiUrl; //百度-POI-API地址
    private String wxAppid; //微信APPID

    private String kfCorpId; //客服-企业id-网页
    private String appKey; //应用-Key
    private String kfUrl; //客服-地址-网页
    private String panoramaServiceUrl; //地图-分享-服务
    private String shareUrl; //地图-分享-跳转
    private String webViewMapUrl; //地图-WebView-地址
    private String webViewMapUrl2; //地图-WebView-地址-2

    private String gdPoiAk; //高德-POI-app key
    private String webViewUrl; //WebView-基本地址
    /**
     * Stored as one String; this class does not split it into separate resource names.
     */
    private String excludeJsList; //本地-JS-资源-不需下载项

    /**
     * Free text naming the search platform; no allowed values are enforced here.
     */
    private String poiPlatform; //POI检索平台

    /**
     * Nullable switches: test them with Boolean.TRUE.equals(...), since unboxing a never-set value
     * throws NullPointerException.
     */
    private Boolean wxPayOpen;
    private Boolean aliPayOpen;
    private Boolean kfShow;
    private Boolean enabled; //应用启动-是

    private Boolean enabledVip; //应用-VIP付费-是否可用

    /**
     * Integer zoom levels, null until set; nothing here keeps vipZoom and defaultZoom in any
     * order.
     */
    private Integer vipZoom;  //地图Zoom级别(限制)
    private Integer defaultZoom;  //地图Zoom级别(默认)
    /**
     * Primitives starting at false and true respectively; they cannot be null and keep these
     * values until a setter changes them.
     */
    private boolean txCDLP = false;
    private boolean compassNeedVip = true;  //指南针-需要会员

    public String getAppBaseUrl() {
        return appBaseUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getBdPoiAk() {
        return bdPoiAk;
    }

    public String getBdPoiUrl() {
        return bdPoiUrl;
    }

    public Integer getDefaultZoom() {
        return defaultZoom;
    }

    public Boolean getEnabledVip() {
        return enabledVip;
    }

    public String getExcludeJsList() {
        return excludeJsList;
    }

    public String getGdPoiAk() {
        return gdPoiAk;
    }

    public String getKfCorpId() {
        return kfCorpId;
    }

    public Boolean getKfShow() {
        return kfShow;
    }

    public String getKfUrl() {
        return kfUrl;
    }

    public String getPanoramaServiceUrl() {
        return panoramaServiceUrl;
    }

    public String getPoiPlatform() {
        return poiPlatform;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public Integer getVipZoom() {
        return vipZoom;
    }

    public String getWebViewMapUrl() {
        return webViewMapUrl;
    }

    public String getWebViewMapUrl2() {
        return webViewMapUrl2;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getWxAppid() {
        return wxAppid;
    }

    /**
     * Returns the wrapper, so the result may be null, unlike isCompassNeedVip and isTxCDLP.
     */
    public Boolean isAliPayOpen() {
        return aliPayOpen;
    }

    /**
     * True unless setCompassNeedVip(false) has been called, because of the field's initial value.
     */
    public boolean isCompassNeedVip() {
        return compassNeedVip;
    }

    /**
     * null means the value was never set, which is neither enabled nor disabled; callers must
     * decide how to treat it.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    public boolean isTxCDLP() {
        return txCDLP;
    }

    public Boolean isWxPayOpen() {
        return wxPayOpen;
    }

    public void setAliPayOpen(Boolean aliPayOpen) {
        this.aliPayOpen = aliPayOpen;
    }

    public void setAppBaseUrl(String appBaseUrl) {
        this.appBaseUrl = appBaseUrl;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBdPoiAk(String bdPoiAk) {
        this.bdPoiAk = bdPoiAk;
    }

    public void setBdPoiUrl(String bdPoiUrl) {
        this.bdPoiUrl = bdPoiUrl;
    }

    public void setCompassNeedVip(boolean compassNeedVip) {
        this.compassNeedVip = compassNeedVip;
    }

    /**
     * Accepts null, which clears a previously set level.
     */
    public void setDefaultZoom(Integer defaultZoom) {
        this.defaultZoom = defaultZoom;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabledVip(Boolean enabledVip) {
        this.enabledVip = enabledVip;
    }

    public void setExcludeJsList(String excludeJsList) {
        this.excludeJsList = excludeJsList;
    }

    public void setGdPoiAk(String gdPoiAk) {
        this.gdPoiAk = gdPoiAk;
    }

    public void setKfCorpId(String kfCorpId) {
        this.kfCorpId = kfCorpId;
    }

    public void setKfShow(Boolean kfShow) {
        this.kfShow = kfShow;
    }

    public void setKfUrl(String kfUrl) {
        this.kfUrl = kfUrl;
    }

    public void setPanoramaServiceUrl(String panoramaServiceUrl) {
        this.panoramaServiceUrl = panoramaServiceUrl;
    }

    public void setPoiPlatform(String poiPlatform) {
        this.poiPlatform = poiPlatform;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTxCDLP(boolean txCDLP) {
        this.txCDLP = txCDLP;
    }

    public void setVipZoom(Integer vipZoom) {
        this.vipZoom = vipZoom;
    }

    public void setWebViewMapUrl(String webViewMapUrl) {
        this.webViewMapUrl = webViewMapUrl;
    }

    public void setWebViewMapUrl2(String webViewMapUrl2) {
        this.webViewMapUrl2 = webViewMapUrl2;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public void setWxAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }

    /**
     * Accepts null like the other Boolean setters, which returns the switch to the unset state.
     */
    public void setWxPayOpen(Boolean wxPayOpen) {
        this.wxPayOpen = wxPayOpen;
    }
}
