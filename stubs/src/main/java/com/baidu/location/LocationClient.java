/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is served by no registry). It hands
 * on to Android's own LocationManager: requestLocation delivers the providers' last known fix (or a
 * failed fix when there is none), and while started with a scan span of a second or more it
 * forwards the providers' updates. Listeners are called on the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (option.scanSpan >= 1000) {
            for (String provider : providers()) {
                try {
                    if (manager.isProviderEnabled(provider)) {
                        manager.requestLocationUpdates(provider, option.scanSpan, 0f, updates, Looper.getMainLooper());
                    }
                } catch (RuntimeException e) {
                    // no such provider, or no permission: that provider gives no updates
                }
            }
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    /** Asks for one fix; only a started client answers. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        Location best = null;
        for (String provider : providers()) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
            } catch (RuntimeException e) {
                // no such provider, or no permission
            }
        }
        deliver(best);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private void deliver(Location location) {
        final BDLocation fix = location == null
                ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TypeCriteriaException)
                : new BDLocation(location.getLatitude(), location.getLongitude(),
                        LocationManager.GPS_PROVIDER.equals(location.getProvider())
                                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
