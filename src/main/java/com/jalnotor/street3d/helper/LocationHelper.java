/*
 * Gets one location fix through the Baidu LocationClient and hands it to a listener. Each
 * startLocation builds a fresh client on the application context and stops any earlier client, so
 * only the newest request reports. The client stops itself on its first result before the callback
 * runs.
 */
package com.jalnotor.street3d.helper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.jalnotor.street3d.base.MyBaseApplication;

/**
 * 单次定位：每次 startLocation 取一次位置，拿到第一个结果就停止定位再回调。
 * 回调里的经纬度是 GCJ-02（百度定位给出的坐标系）。调用前需已有定位权限。
 */
public class LocationHelper {

    public interface OnLocationListener {
        void onLocation(double lat, double lng, String addr, BDLocation location);
    }

    private static LocationHelper instance;

    /**
     * 正在进行的定位；再次 startLocation 时先停掉它，只回调最新的监听。
     */
    private LocationClient client;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void startLocation(OnLocationListener listener) {
        if (client != null) {
            client.stop();
        }
        LocationClient locationClient = new LocationClient(MyBaseApplication.getInstance());
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopped first, so later fixes from this client never reach the listener.
                locationClient.stop();
                listener.onLocation(location.getLatitude(), location.getLongitude(), location.getAddrStr(), location);
            }
        });
        client = locationClient;
        locationClient.start();
    }
}
