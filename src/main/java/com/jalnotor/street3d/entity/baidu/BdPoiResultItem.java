/*
 * One place suggestion, with its coordinates nested as an object.
 */
package com.jalnotor.street3d.entity.baidu;

import com.jalnotor.street3d.entity.GPS;

/**
 * 功  能：  百度地点输入提示-单条结果，也作为搜索历史保存
 */
public class BdPoiResultItem {
    private String uid; //地点UID
    private String name; //地点名称
    private String address; //地址
    /**
     * Mapped as a nested object, so the JSON needs lat and lng keys that match GPS's field names.
     * The address inside the GPS stays null unless the JSON sends it.
     */
    private GPS location; //经纬度

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public GPS getLocation() {
        return location;
    }

    public void setLocation(GPS location) {
        this.location = location;
    }
}
