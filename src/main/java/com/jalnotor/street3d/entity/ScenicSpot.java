/*
 * Holds one scenic spot record. Location is stored as BigDecimal latitude and longitude, region
 * links as Long identifiers, and flags and texts as Strings. It implements Serializable directly
 * rather than extending BaseEntity, and its getters and setters store values unchanged.
 */
package com.jalnotor.street3d.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 功  能：  景区
 *
 */
public class ScenicSpot implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable while compatible fields are
     * added.
     */
    private static final long serialVersionUID = 1L;
    private Long cityId; //城市
    private Long countryId; //地区
    private String description; //描述
    private String intro;  //景点介绍
    /**
     * Y/N text; a null value matches neither, so test it with "Y".equals(...).
     */
    private String isGlobal;  //全球 Y:是 ; N:否
    /**
     * Stored as text, with no fixed set of values defined in this class.
     */
    private String isVipVisible;  //VIP可见性
    private String bduid;//百度UID
    /**
     * BigDecimal keeps the coordinate exactly as received; a caller needing a double calls
     * doubleValue(), which fails with NullPointerException when the field was never set.
     */
    private BigDecimal lat;  //纬度-中心点
    private BigDecimal lng;  //经度-中心点
    private String title;  //景点名称
    /**
     * poster and posters are separate String fields, and nothing links one to the other.
     */
    private String poster; //景点海报
    private String posters; //景点头像
    private Long provinceId;  //省份
    private String type;   //类型

    private Long scenicSpotId; // 标识
    /**
     * Boxed Long; any ordering by it is done by the caller, which must also handle null values.
     */
    private Long sortNum;  //排序
    private String url; //链接地址


    public String getBduid() {
        return bduid;
    }

    public Long getCityId() {
        return cityId;
    }

    public Long getCountryId() {
        return countryId;
    }

    public String getDescription() {
        return description;
    }

    public String getIntro() {
        return intro;
    }

    public String getIsGlobal() {
        return isGlobal;
    }

    public String getIsVipVisible() {
        return isVipVisible;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public BigDecimal getLng() {
        return lng;
    }

    public String getPoster() {
        return poster;
    }

    public String getPosters() {
        return posters;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public Long getScenicSpotId() {
        return scenicSpotId;
    }

    public Long getSortNum() {
        return sortNum;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setBduid(String bduid) {
        this.bduid = bduid;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsGlobal(String isGlobal) {
        this.isGlobal = isGlobal;
    }

    public void setIsVipVisible(String isVipVisible) {
        this.isVipVisible = isVipVisible;
    }

    /**
     * setLat and setLng are independent, so a record can hold one coordinate without the other.
     */
    public void setLat(BigDecimal lat) {
        this.lat = lat;
    }

    public void setLng(BigDecimal lng) {
        this.lng = lng;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setPosters(String posters) {
        this.posters = posters;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public void setScenicSpotId(Long scenicSpotId) {
        this.scenicSpotId = scenicSpotId;
    }

    public void setSortNum(Long sortNum) {
        this.sortNum = sortNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores the link text as given; no URL format check is done.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
