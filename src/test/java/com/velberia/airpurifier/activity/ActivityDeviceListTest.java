package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.BindListener;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.view.custom.CustomViewPager;
import com.xxx.framework.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import hosts.CloudHost;
import hosts.DeviceRoutes;
import hosts.PurifierHost;

/**
 * The device list against the cloud and purifier stand-ins: a bound purifier's page with its
 * readings, power off from the page, and deleting an offline device.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceListTest {

    private static final String LAN = "127.0.0.3";

    private PurifierHost purifier;
    private String uid;
    private ActivityController<ActivityDeviceList> controller;

    @Before
    public void setUp() throws Exception {
        System.setProperty("airpurifier.lan.address", LAN);
        // A phone that has been up for a while: the status check counts a device seen 150 s
        // before the clock as offline.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        CloudHost.start();
        // The manager outlives each test's application; an earlier test's last screen may have
        // stopped it, as leaving the app does.
        DeviceManager.getInstance().stop();
        DeviceManager.getInstance().resume();
        uid = CloudHost.issueUid();
        CloudAccountModel.getInstance().updateAccount(uid, CloudHost.issueSession(uid));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (purifier != null) {
            purifier.stop();
        }
    }

    @Test
    public void pageShowsTheBoundPurifierWithItsReadings() throws Exception {
        purifier = new PurifierHost(LAN).start();
        bindAndScan(purifier.getMac());
        waitFor(() -> DeviceManager.getInstance().getServerDevice(purifier.getMac()).getFilterType() == 1);

        ActivityDeviceList list = open();

        CustomViewPager pager = (CustomViewPager) list.findViewById(R.id.cvp_devices);
        // the purifier's page and the add-device page
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(purifier.getMac(), list.deviceAdapter.getDevice(0).getMac());
        assertEquals("35", motorCardText(list));
        assertEquals("自动模式", text(list, R.id.device_head_control_power_on_wind_summary));
        assertEquals("滤网剩余80%", text(list, R.id.device_head_control_power_on_filter_summary));
    }

    @Test
    public void powerButtonTurnsThePurifierOff() throws Exception {
        purifier = new PurifierHost(LAN).start();
        bindAndScan(purifier.getMac());
        waitFor(() -> DeviceManager.getInstance().getServerDevice(purifier.getMac()).getFilterType() == 1);
        ActivityDeviceList list = open();

        list.findViewById(R.id.device_head_control_power_on_button).performClick();

        waitFor(() -> !purifier.isPowerOn());
    }

    @Test
    public void offlineDeviceIsDeletedFromTheReAddDialog() throws Exception {
        // No purifier answers for this MAC, so the cloud reports it offline.
        String mac = "AC:CF:23:00:00:99";
        bindAndScan(mac);
        waitFor(() -> DeviceManager.getInstance().getServerDevice(mac).getFilterType() == 2);
        ActivityDeviceList list = open();
        assertEquals(2, list.deviceAdapter.getCount());

        list.findViewById(R.id.device_head_control_power_off_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView delete = (TextView) dialog.findViewById(R.id.btnDialog2);
        assertEquals(list.getString(R.string.offline_dialog_delete), delete.getText().toString());
        delete.performClick();

        waitFor(() -> DeviceRoutes.boundDevices(uid).isEmpty());
        waitFor(() -> list.deviceAdapter.getCount() == 1);
    }

    private void bindAndScan(String mac) throws Exception {
        DeviceManager.getInstance().bindDevice(mac, "", "", true, new BindListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int type, String message) {
            }
        });
        waitFor(() -> DeviceRoutes.boundDevices(uid).contains(mac));
        DeviceManager.getInstance().beginScan(true);
    }

    private ActivityDeviceList open() throws Exception {
        // As after the launcher: the list stays instead of forwarding to the launch screen.
        Field redirected = BaseActivity.class.getDeclaredField("redirected");
        redirected.setAccessible(true);
        redirected.set(null, true);
        controller = Robolectric.buildActivity(ActivityDeviceList.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(ActivityDeviceList list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    private static String motorCardText(ActivityDeviceList list) throws Exception {
        Object motorCard = list.findViewById(R.id.device_head_show_view);
        Field centerText = motorCard.getClass().getDeclaredField("centerText");
        centerText.setAccessible(true);
        return (String) centerText.get(motorCard);
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok = null;
            try {
                ok = condition.call();
            } catch (NullPointerException notYet) {
                ok = false;
            }
            if (ok) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
