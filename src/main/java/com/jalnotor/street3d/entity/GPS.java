/*
 * Plain coordinate holder. The no-argument constructor leaves lat and lng at 0.0 and address at
 * null.
 */
package com.jalnotor.street3d.entity;

/**
 * 功  能：  经纬度坐标（坐标系由使用方决定），可带地址
 */
public class GPS {
    private double lat; //纬度
    private double lng; //经度
    private String address; //地址

    public GPS() {
    }

    /**
     * Arguments are in latitude, then longitude order, which is the reverse of the "lng,lat"
     * string in GdPoiResultItem.
     */
    public GPS(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
