/*
 * Runs a bound location service that forwards fixes from the GPS and network providers to one
 * registered callback and logs each fix. A client binds, gets the instance through LocalBinder and
 * calls setCallback. Updates start only when the service is also started, since
 * requestLocationUpdates is called in onStartCommand, and onDestroy removes them. onCreate
 * promotes the service to the foreground on O and later, and both onCreate and onStartCommand
 * return early unless fine or coarse location is granted.
 */
package com.jalnotor.street3d.ui.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public  class LocationServer extends Service {
    /**
     * Set by a bound client through setCallback; while it is null, fixes are only logged.
     */
    private  LocationCallback callback;

    public  void setCallback( LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives fixes from both providers, so a client may see GPS and network fixes interleaved,
     * each with its own accuracy.
     */
    public interface LocationCallback {
        void  onLocation(Location location);
    }
    /**
     * Both provider registrations in onStartCommand and the removeUpdates call in onDestroy use
     * this one instance, so it must stay the same object for the updates to be removed.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Joins latitude, longitude and accuracy in meters into one comma-separated log line,
            // for example 39.97,116.35,12.0.
            String fixText = location.getLatitude()+","+location.getLongitude()+","+location.getAccuracy();
            Log.e( "定位结果111",fixText + "\r\n" );
            if (callback != null)
            callback.onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every one of them hands back this same service
        // instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        Log.e("sss","创建定位服务");
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With neither fine nor coarse location granted, the foreground setup below is skipped.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("未授权则返回",System.currentTimeMillis()+"");
            return;
        }

        // From O onward a notification needs an existing channel, so channel "40" is created first
        // and the service is then moved to the foreground with notification id 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel= new NotificationChannel("40", "App Service",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            Notification not = new NotificationCompat.Builder(this,"40").build();
            startForeground(2, not);
        }

    }
    public class LocalBinder extends Binder {
        public LocationServer getService(){
            return LocationServer.this;
        }
    }

    @Override
    public void onDestroy() {
        // Ends the updates onStartCommand requested for both providers.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand( Intent intent,  int flags,   int startId) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Without either permission no updates are requested, but START_STICKY is still returned,
        // so the system may restart the service later.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("未授权则返回",System.currentTimeMillis()+"");
            return START_STICKY;
        }

        // Both providers feed the same listener with a 1000 ms interval and no minimum distance;
        // the listener runs on this thread's looper, which for onStartCommand is the main thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        return START_STICKY;
    }

    /**
     * Polls the last known GPS fix every 3 seconds and logs it, or logs that none is available.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends only when both permissions are missing; an interrupt is printed and
            // the loop keeps going.
            while (true){
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                if (ContextCompat.checkSelfPermission(LocationServer.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(LocationServer.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("未授权则返回",System.currentTimeMillis()+"");
                    return;
                }
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastLocation == null) {
                    Log.e("获取不到位置了。。。",System.currentTimeMillis()+"");
                } else {
                    String fixText = lastLocation.getLatitude()+","+lastLocation.getLongitude()+","+lastLocation.getAccuracy();
                    Log.e( "定位结果22222",fixText + "\r\n" );
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };
}
