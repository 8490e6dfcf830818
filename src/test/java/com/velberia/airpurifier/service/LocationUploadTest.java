package com.velberia.airpurifier.service;

import static com.velberia.airpurifier.WeatherAreaSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.stats.WeatherManager;
import com.xxx.framework.signal.Signal;

import hosts.CloudHost;
import hosts.WeatherRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest {

    private ServiceController<AirPurifierService> controller;

    @Before
    public void setUp() throws Exception {
        CloudHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            AirPurifierService service = controller.get();
            service.stopUploadTimer();
            Bundle state = new Bundle();
            state.putSerializable(ServiceState.class.getSimpleName(), ServiceState.BACKGROUND);
            service.onSignalReceived(new Signal(1000, "test", state));
            controller.destroy();
        }
    }

    @Test
    public void phoneLocationReachesTheCloud() {
        String uid = CloudHost.issueUid();
        AppPrefs.getInstance().putString("accountPassport", uid);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        controller = Robolectric.buildService(AirPurifierService.class).create();
        until(() -> WeatherRoutes.locationOf(uid) != null);

        assertEquals("101280101", WeatherRoutes.locationOf(uid));
        assertEquals("101280101", AppPrefs.getInstance().getString("location_cc", null));
        until(() -> AppPrefs.getInstance().isLocationUploaded() && controller.get().uploadTimer == null);
        // The located city's weather is fetched on the way.
        until(() -> WeatherManager.getInstance().getWeatherInfo("101280101") != null);
    }

    @Test
    public void anAccountArrivingLaterStartsThePushCheck() {
        controller = Robolectric.buildService(AirPurifierService.class).create();
        assertNull(controller.get().pushTimer);

        AppPrefs.getInstance().putString("accountPassport", CloudHost.issueUid());
        controller.get().onSignalReceived(new Signal(10016, "test", new Bundle()));

        assertNotNull(controller.get().pushTimer);
    }
}
