/*
 * Converts coordinates between WGS-84, GCJ-02 and BD-09, and returns each result as a new GPS in
 * degrees. WGS-84 to GCJ-02 adds an offset that is computed in metres and then turned into
 * degrees. GCJ-02 to BD-09 nudges the point's radius and angle. Both WGS-84/BD-09 directions go
 * through GCJ-02, and GCJ-02 back to WGS-84 is approximated by applying the forward shift once
 * more.
 */
package com.jalnotor.street3d.helper;

import com.jalnotor.street3d.entity.GPS;

/**
 * 坐标系转换：WGS-84（GPS）、GCJ-02（国测局/高德）、BD-09（百度）。
 * 中国境外的点不做偏移。
 */
public class CoordTransform {

    private static final double PI = Math.PI;
    /**
     * Angular scale for the small BD-09 sine and cosine nudges; both BD-09 directions use it, so
     * their nudges mirror each other.
     */
    private static final double X_PI = PI * 3000.0 / 180.0;
    // 克拉索夫斯基椭球长半轴与偏心率平方
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * 是否在中国境外（粗略矩形范围）
     */
    public static boolean outOfChina(double lat, double lng) {
        // Example: (39.9, 116.4) lies inside the box and gets shifted, while (51.5, -0.1) fails
        // lng < 72.004 and is returned unchanged.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    public static GPS wgs84ToBd09(double lat, double lng) {
        GPS gcj = wgs84ToGcj02(lat, lng);
        return gcj02ToBd09(gcj.getLat(), gcj.getLng());
    }

    public static GPS bd09ToWgs84(double lat, double lng) {
        GPS gcj = bd09ToGcj02(lat, lng);
        return gcj02ToWgs84(gcj.getLat(), gcj.getLng());
    }

    /**
     * 近似反算：WGS-84 ≈ 2 × GCJ-02 − 由它再偏移一次的点
     */
    public static GPS gcj02ToWgs84(double lat, double lng) {
        GPS shifted = wgs84ToGcj02(lat, lng);
        // If the shift were d everywhere, shifted = g + d and 2g − shifted = g − d, which is the
        // exact inverse; the shift varies slightly with position, so the result is only close.
        return new GPS(lat * 2 - shifted.getLat(), lng * 2 - shifted.getLng());
    }

    public static GPS wgs84ToGcj02(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new GPS(lat, lng);
        }
        // Both series take the point's offset from longitude 105 and latitude 35 and give offsets
        // in metres.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature A(1−EE)/(1−EE·sin²lat)^1.5 and by the
        // parallel radius A·cos(lat)/√(1−EE·sin²lat), then turns radians into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new GPS(lat + dLat, lng + dLng);
    }

    public static GPS gcj02ToBd09(double lat, double lng) {
        // There is no outOfChina check here, so the BD-09 shift applies to every point.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new GPS(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static GPS bd09ToGcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new GPS(z * Math.sin(theta), z * Math.cos(theta));
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
