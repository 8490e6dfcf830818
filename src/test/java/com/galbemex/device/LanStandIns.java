package com.galbemex.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velberia.airpurifier.model.CloudAccountModel;
import com.xxx.framework.network.WifiNetworkHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import hosts.CloudHost;
import hosts.PurifierHost;

/**
 * The device tests' surroundings: the cloud and purifier stand-ins (the purifier on this branch's
 * loopback address, which the app's LAN setting points at), a signed-in account, and a phone on
 * Wi-Fi.
 */
public final class LanStandIns {

    static final String ADDRESS = "127.0.0.1";

    /** The purifier these tests started, stopped after each test class to free its ports. */
    private static PurifierHost started;

    /**
     * Starts the stand-ins (unless the start run's hosts did) and puts the phone on Wi-Fi; returns
     * the purifier.
     */
    static synchronized PurifierHost purifier() throws Exception {
        System.setProperty("airpurifier.lan.address", ADDRESS);
        CloudHost.start();
        PurifierHost candidate = new PurifierHost(ADDRESS);
        PurifierHost purifier = PurifierHost.byMac(candidate.getMac());
        if (purifier == null) {
            purifier = started = candidate.start();
        }
        onWifi();
        return purifier;
    }

    static synchronized void stopPurifier() {
        if (started != null) {
            started.stop();
            started = null;
        }
    }

    /** Signs a new account in with the cloud stand-in; returns its uid. */
    static String signIn() {
        String uid = CloudHost.issueUid();
        CloudAccountModel.getInstance().updateAccount(uid, CloudHost.issueSession(uid));
        return uid;
    }

    /**
     * The phone is on Wi-Fi, as the system tells the app. WifiNetworkHelper is a process-wide
     * singleton, and under Robolectric the process outlives each test's application: one made for
     * an earlier test no longer hears this application's broadcasts. So it is set up afresh for
     * this application first, as the app's start does.
     */
    public static void onWifi() throws ReflectiveOperationException {
        Field instance = WifiNetworkHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiNetworkHelper.getInstance().init();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, failing after timeoutMs. The app's clock
     * (SystemClock, which the search and the status check read) moves on with the time waited.
     */
    static void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The device with this MAC in a list of devices, or null. */
    static AirDeviceImpl find(java.util.List devices, String mac) {
        for (Object device : devices) {
            if (mac.equals(((Device) device).getMac())) {
                return (AirDeviceImpl) device;
            }
        }
        return null;
    }

    private LanStandIns() {
    }
}
