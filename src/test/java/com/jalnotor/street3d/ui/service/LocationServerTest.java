/*
 * Drives LocationServer through Robolectric. startAndBind creates and starts the service, sets a
 * callback through its LocalBinder, feeds one GPS fix and one network fix through the shadow
 * LocationManager, and flushes the main looper. The tests then check what reached the callback,
 * whether a foreground notification was posted, and whether location requests exist and are
 * removed on destroy. startAndBind also fills the controller and service fields, so each test must
 * call it before reading them.
 */
package com.jalnotor.street3d.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jalnotor.street3d.ui.service.localtion.AssistService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withPermissionEachGpsAndNetworkFixReachesTheCallbackSetThroughTheBinder() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> fixes = startAndBind();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Each fix is recorded as its provider name plus its latitude, in the order simulated, and
        // ArrayList.toString joins them with ", ". Longitudes are not recorded.
        assertEquals("[gps 39.9, network 31.2]", fixes.toString());
        // stopping the service ends its location updates
        LocationManager locations = app.getSystemService(LocationManager.class);
        // The requests are checked before destroy, so the empty lists afterwards show that destroy
        // removed them, not that none were ever made.
        assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        controller.destroy();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // This check stands apart from LocationServer: AssistService's binder is expected to hand
        // back the very instance that created it.
        AssistService assist = Robolectric.buildService(AssistService.class).create().get();
        assertSame(assist, ((AssistService.AssistBinder) assist.onBind(new Intent())).getService());
    }

    @Test
    public void withoutPermissionItDoesNothing() {
        // This test grants no location permission, and it expects no notification, no GPS request
        // and no fix at the callback.
        List<String> fixes = startAndBind();
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(fixes.isEmpty());
    }

    private ServiceController<LocationServer> controller;
    private LocationServer service;

    private List<String> startAndBind() {
        // create() runs first and then onStartCommand, with flags 0 and start id 1.
        controller = Robolectric.buildService(LocationServer.class).create().startCommand(0, 1);
        service = controller.get();
        List<String> fixes = new ArrayList<>();
        ((LocationServer.LocalBinder) service.onBind(new Intent())).getService()
                .setCallback(location -> fixes.add(location.getProvider() + " " + location.getLatitude()));
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4);
        fix(LocationManager.NETWORK_PROVIDER, 31.2, 121.5);
        // Runs the work queued on the main looper, such as listener calls posted there, so the
        // fixes reach the callback before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return fixes;
    }

    private void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }
}
