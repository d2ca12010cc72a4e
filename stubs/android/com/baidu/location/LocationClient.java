// Stand-in for Baidu location's com.baidu.location.LocationClient (not served by any registry).
// A device stand-in: it hands on the fixes of Android's LocationManager (GPS and network
// providers) as BDLocation, converted from WGS-84 to GCJ-02 as Baidu's SDK gives them.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.jalnotor.street3d.entity.GPS;
import com.jalnotor.street3d.helper.CoordTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * start() asks the enabled GPS and network providers for updates (the caller must hold the
 * location permission); each fix goes to every registered listener on the main thread until
 * stop().
 */
public class LocationClient {
    private static final long MIN_TIME_MS = 1000;

    private final Context context;
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation bdLocation = toBDLocation(location);
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(bdLocation);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, systemListener, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(systemListener);
    }

    private BDLocation toBDLocation(Location location) {
        GPS gcj02 = CoordTransform.wgs84ToGcj02(location.getLatitude(), location.getLongitude());
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(gcj02.getLat());
        bdLocation.setLongitude(gcj02.getLng());
        bdLocation.setAddrStr(addressOf(location));
        return bdLocation;
    }

    /**
     * The address from the system Geocoder when it has one; otherwise the WGS-84 coordinates as
     * text.
     */
    private String addressOf(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                    return addresses.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                // 没有网络等原因取不到地址时，用经纬度文字
            }
        }
        return String.format(Locale.CHINA, "纬度%.6f, 经度%.6f", lat, lng);
    }
}
