package com.galbemex.device;

import static com.galbemex.device.LanStandIns.await;
import static com.galbemex.device.LanStandIns.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbemex.data.DeviceStatus;
import com.galbemex.util.PasswordEncoder;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import hosts.PurifierHost;

/**
 * A purifier on the LAN: found by the search, connected over TCP, and controlled with the
 * commands whose effect comes back in its status frames.
 */
@RunWith(RobolectricTestRunner.class)
public class LanControlTest {

    @AfterClass
    public static void stopPurifier() {
        LanStandIns.stopPurifier();
    }

    /** Scans as the app does at its start and returns the purifier once connected. */
    private AirDeviceImpl connectedPurifier(PurifierHost purifier) throws Exception {
        LanStandIns.signIn();
        DeviceManager manager = DeviceManager.getInstance();
        manager.beginScan(true);
        await("the purifier found and connected", 15000, () -> {
            AirDeviceImpl device = find(manager.getBoundDevices(), purifier.getMac());
            return device != null && device.isConnected() && device.getStatus() != null;
        });
        return find(manager.getBoundDevices(), purifier.getMac());
    }

    @Test
    public void findsThePurifierAndConnects() throws Exception {
        PurifierHost purifier = LanStandIns.purifier();
        AirDeviceImpl device = connectedPurifier(purifier);

        assertEquals(LanStandIns.ADDRESS, device.getIp());
        assertTrue(device.isLocalDevice());
        assertTrue(device.isPasswordVerified());
        assertFalse(device.isLocked());
        assertFalse(device.isOffline());
        assertEquals(35, device.getPm25());
        assertEquals(purifier.getVersion().substring(0, 8) + "-" + purifier.getVersion().substring(8), device.getVersion());
    }

    /** Runs a command and waits for a status frame that carries what it changed. */
    private void command(AirDeviceImpl device, Runnable command, BooleanSupplier purifierChanged,
                         BooleanSupplier deviceShows) throws Exception {
        DeviceStatus before = device.getStatus();
        command.run();
        await("the command's effect in a status frame", 10000, () -> purifierChanged.getAsBoolean()
                && device.getStatus() != before && deviceShows.getAsBoolean());
    }

    @Test
    public void eachCommandComesBackInTheNextStatus() throws Exception {
        PurifierHost purifier = LanStandIns.purifier();
        AirDeviceImpl device = connectedPurifier(purifier);

        command(device, () -> device.setPower(0), () -> !purifier.isPowerOn(), () -> device.getPowerState() == 0);
        command(device, () -> device.setPower(1), purifier::isPowerOn, () -> device.getPowerState() == 1);
        command(device, () -> device.setSpeedMode(2), () -> purifier.getSpeedMode() == 2, () -> device.getSpeedMode() == 2);
        command(device, () -> device.setSpeedMode(0), () -> purifier.getSpeedMode() == 0, () -> device.getSpeedMode() == 0);
        command(device, () -> device.setWindLevel(4), () -> purifier.getWindLevel() == 4, () -> device.getWindLevel() == 4);
        command(device, () -> device.setChildrenGuard(true), purifier::isChildLocked, device::isChildrenGuard);
        command(device, () -> device.setChildrenGuard(false), () -> !purifier.isChildLocked(), () -> !device.isChildrenGuard());
        command(device, () -> device.resetFilter(FilterMode.NORMAL, true), () -> purifier.getFilterTime() == 0,
                () -> device.getFilterPercent() == 100);
    }

    @Test
    public void renamesThePurifierAndReadsTheNameBack() throws Exception {
        PurifierHost purifier = LanStandIns.purifier();
        AirDeviceImpl device = connectedPurifier(purifier);

        device.writeName("Bedroom");
        device.readName();

        await("the name read back", 10000, () -> "Bedroom".equals(device.getName()));
        assertEquals("Bedroom", purifier.getName());
    }

    private static final class Result implements ConnectListener {
        volatile Boolean success;

        @Override
        public void onConnectSuccess() {
            success = true;
        }

        @Override
        public void onConnectFailed() {
            success = false;
        }
    }

    @Test
    public void aLockedPurifierRefusesAWrongPassword() throws Exception {
        PurifierHost purifier = LanStandIns.purifier();
        String key = PasswordEncoder.encode("1234".getBytes());
        purifier.setPassword(key);
        try {
            AirDeviceImpl device = connectedPurifier(purifier);
            assertTrue(device.isLocked());
            assertFalse(device.isPasswordVerified());

            Result wrong = new Result();
            device.writePassword("0000", false, wrong);
            await("the wrong password's answer", 10000, () -> wrong.success != null);
            assertFalse(wrong.success);
            assertEquals(key, purifier.getPassword());

            Result right = new Result();
            device.writePassword("1234", false, right);
            await("the right password's answer", 10000, () -> right.success != null);
            assertTrue(right.success);
        } finally {
            purifier.setPassword("");
        }
    }
}
