package com.galbemex.device;

import static com.galbemex.device.LanStandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbemex.data.DeviceStatus;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

import hosts.DeviceRoutes;
import hosts.PurifierHost;

/**
 * The account's devices in the cloud: binding and unbinding, commands that go through the cloud
 * while the purifier is not reached on the LAN, and a bound purifier that stops answering.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceTest {

    @AfterClass
    public static void stopPurifier() {
        LanStandIns.stopPurifier();
    }

    private static final class Outcome implements BindListener, DeviceStateListener {
        volatile Boolean success;
        volatile int error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onError(int code, String msg) {
            error = code;
            success = false;
        }

        @Override
        public void onDeviceAdded(Device device) {
        }

        @Override
        public void onDeviceRemoved(Device device) {
        }

        @Override
        public void onDeviceError(Device device, int code) {
            onError(code, null);
        }
    }

    private static void bind(String mac, String name) throws Exception {
        Outcome bound = new Outcome();
        DeviceManager.getInstance().bindDevice(mac, null, name, false, bound);
        await("the bind", 10000, () -> bound.success != null);
        assertTrue(bound.success);
    }

    @Test
    public void bindingAndUnbindingChangeTheCloudList() throws Exception {
        PurifierHost purifier = LanStandIns.purifier();
        String uid = LanStandIns.signIn();
        DeviceManager manager = DeviceManager.getInstance();

        bind(purifier.getMac(), "Living room");
        assertEquals(Collections.singletonList(purifier.getMac()), DeviceRoutes.boundDevices(uid));
        assertEquals("Living room", AppPrefs.getInstance().getDeviceName(purifier.getMac(), null));
        assertNotNull(manager.getServerDevice(purifier.getMac()));

        Outcome unbound = new Outcome();
        manager.unbindDevice(purifier.getMac(), unbound);
        await("the unbind", 10000, () -> unbound.success != null);
        assertTrue(unbound.success);
        assertTrue(DeviceRoutes.boundDevices(uid).isEmpty());
        assertNull(manager.getServerDevice(purifier.getMac()));
    }

    @Test
    public void commandsGoThroughTheCloudWhenNotOnTheLan() throws Exception {
        PurifierHost purifier = LanStandIns.purifier();
        LanStandIns.signIn();
        // the phone's LAN search reaches no purifier: this one is reached through the cloud only
        System.setProperty("airpurifier.lan.address", "127.0.0.99");
        bind(purifier.getMac(), "Hall");
        AirDeviceImpl device = (AirDeviceImpl) DeviceManager.getInstance().getServerDevice(purifier.getMac());
        assertFalse(device.isLocalDevice());

        int level = purifier.getWindLevel() == 5 ? 3 : 5;
        device.setWindLevel(level);
        await("the level set through the cloud", 10000, () -> purifier.getWindLevel() == level);

        // locked since the binding: the cloud refuses, and the device's listener hears why
        Outcome refused = new Outcome();
        device.setCallback(refused);
        purifier.setPassword("a-key-the-binding-lacks");
        try {
            device.setWindLevel(1);
            await("the cloud's refusal", 10000, () -> refused.success != null);
            assertEquals(2, refused.error);
            assertEquals(level, purifier.getWindLevel());
        } finally {
            purifier.setPassword("");
        }
    }

    @Test
    public void aBoundPurifierThatStopsAnsweringGoesOffline() throws Exception {
        PurifierHost purifier = LanStandIns.purifier();
        LanStandIns.signIn();
        bind(purifier.getMac(), "Study");
        DeviceManager manager = DeviceManager.getInstance();
        // in the foreground: the status check runs
        manager.resume();
        // the local scan that follows the bind's server scan connects it there
        await("the bound purifier connected on the LAN", 15000, () -> {
            Device device = manager.getServerDevice(purifier.getMac());
            return device != null && device.isLocalDevice() && device.isConnected() && !device.isOffline();
        });
        Device device = manager.getServerDevice(purifier.getMac());

        purifier.setAnswering(false);
        try {
            // the frames already on their way arrive first
            DeviceStatus[] last = {device.getStatus()};
            long[] lastChange = {System.currentTimeMillis()};
            await("the last status frame", 10000, () -> {
                if (device.getStatus() != last[0]) {
                    last[0] = device.getStatus();
                    lastChange[0] = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - lastChange[0] > 500;
            });
            ShadowSystemClock.advanceBy(Duration.ofSeconds(151));
            await("the purifier marked offline", 10000, () -> device.isOffline() && !device.isLocalDevice());
        } finally {
            purifier.setAnswering(true);
        }
    }
}
