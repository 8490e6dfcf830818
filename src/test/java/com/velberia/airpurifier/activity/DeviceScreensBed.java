package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galbemex.R;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.BindListener;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.network.WifiNetworkHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import hosts.CloudHost;
import hosts.PurifierHost;

/**
 * Test bed for the device screens: the cloud stand-in and one purifier stand-in on 127.0.0.4, an
 * account, and the purifier found and connected by the app's own LAN search, as the device list
 * gets it before it opens a device.
 */
class DeviceScreensBed {
    static final String ADDRESS = "127.0.0.4";

    PurifierHost purifier;
    AirDeviceImpl device;
    String uid;

    DeviceScreensBed start() throws Exception {
        return start(new PurifierHost.Readings());
    }

    DeviceScreensBed start(PurifierHost.Readings readings) throws Exception {
        System.setProperty("airpurifier.lan.address", ADDRESS);
        CloudHost.start();
        purifier = new PurifierHost(ADDRESS, readings).start();
        onWifi();
        // The app was entered through its start screen, which keeps later screens from handing
        // over to the host app.
        ReflectionHelpers.setStaticField(BaseActivity.class, "redirected", true);
        uid = CloudHost.issueUid();
        CloudAccountModel.getInstance().updateAccount(uid, CloudHost.issueSession(uid));
        // Bound as the add-device flow leaves it; the bind's own scans find it on the LAN.
        final boolean[] bound = new boolean[1];
        DeviceManager.getInstance().bindDevice(purifier.getMac(), "", "客厅", true, new BindListener() {
            @Override
            public void onSuccess() {
                bound[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        waitFor("the purifier bound", () -> bound[0]);
        return connected();
    }

    /** The app's scan, as its start runs it: the cloud's list of devices, then the LAN. */
    DeviceScreensBed scan() throws Exception {
        DeviceManager.getInstance().beginScan(true);
        return connected();
    }

    private DeviceScreensBed connected() throws Exception {
        waitFor("the purifier found and connected", () -> {
            device = (AirDeviceImpl) DeviceManager.getInstance().getServerDevice(purifier.getMac());
            return device != null && device.isLocalDevice() && device.isConnected() && device.getPowerState() == 1;
        });
        DeviceManager.setCurrentDevice(device);
        return this;
    }

    /**
     * The phone is on Wi-Fi, which the app's LAN search needs. The network helper is a process-wide
     * singleton that earlier tests' applications set up; this one gets its own, as in a new process.
     */
    private static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ReflectionHelpers.setStaticField(WifiNetworkHelper.class, "instance", null);
        WifiNetworkHelper.getInstance().init();
    }

    void stop() {
        if (device != null) {
            device.disconnect();
        }
        if (purifier != null) {
            purifier.stop();
        }
        CloudHost.stop();
    }

    /** Opens a screen the way the app starts it, and lets it settle. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("clickable " + id, view.performClick());
        idle();
    }

    static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Picks an entry of the popup menu the screen opened last. */
    static void menuItem(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lvMenu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Presses a button of the dialog shown last. */
    static void dialogButton(int id) {
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick());
        idle();
    }

    /** The next screen the app asked for, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The app's clock (SystemClock, the main looper's delays) moves with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        idle();
    }
}
