/*
 * Suggestion whose coordinates arrive as one string; getLocationGps parses that string into a GPS.
 */
package com.jalnotor.street3d.entity.baidu;

import com.jalnotor.street3d.entity.GPS;

/**
 * 功  能：  高德输入提示-单条结果，location 为 "经度,纬度"
 */
public class GdPoiResultItem {
    private String id; //提示ID
    private String name; //名称
    private String district; //所属区域
    private String location; //经纬度 "lng,lat"

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * 把 "lng,lat" 转为坐标，没有坐标时返回 null
     */
    public GPS getLocationGps() {
        if (location == null || location.isEmpty()) {
            return null;
        }
        // For example, "121.5,31.2" splits into ["121.5","31.2"], giving lat 31.2 and lng 121.5.
        // The swap is needed because the string puts longitude first.
        String[] lngLat = location.split(",");
        // A value with no comma throws ArrayIndexOutOfBoundsException, and a non-numeric part
        // throws NumberFormatException.
        return new GPS(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
    }
}
