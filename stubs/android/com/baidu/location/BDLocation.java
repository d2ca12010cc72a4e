// Stand-in for Baidu location's com.baidu.location.BDLocation (not served by any registry).
package com.baidu.location;

/**
 * One location fix. As from Baidu's SDK, latitude and longitude are GCJ-02 (the app converts them
 * with CoordTransform.gcj02ToWgs84); the address is a readable text of the place.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    private String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
