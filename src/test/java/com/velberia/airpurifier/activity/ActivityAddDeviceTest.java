package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.kinfoc.KInfocClient;
import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.galbemex.util.PasswordEncoder;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.activity.adddevice.AddDeviceWifiFragment;
import com.velberia.airpurifier.activity.adddevice.ApFragment;
import com.velberia.airpurifier.activity.adddevice.ChangePwdPromoteFragment;
import com.velberia.airpurifier.activity.adddevice.CheckWifiFragment;
import com.velberia.airpurifier.activity.adddevice.DeviceNameFragment;
import com.velberia.airpurifier.activity.adddevice.OfflinePromoFragment;
import com.velberia.airpurifier.activity.adddevice.WifiStepOneFragment;
import com.velberia.airpurifier.activity.adddevice.WifiStepTwoFragment;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import hosts.CloudHost;
import hosts.DeviceRoutes;
import hosts.ProvisioningHost;
import hosts.PurifierHost;

/**
 * Adding a purifier from the add page, against the purifier, provisioning and cloud stand-ins on
 * this test's loopback address, with the phone's Wi-Fi played by WifiRadio.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddDeviceTest {

    private static final String LAN = "127.0.0.2";
    private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";
    private static final String HOME = "HomeNet";

    private PurifierHost purifier;
    private ProvisioningHost provisioning;
    private WifiRadio radio;
    private Signal bound;
    private String uid;
    private int homeId;

    @Before
    public void setUp() throws Exception {
        System.setProperty("airpurifier.lan.address", LAN);
        uid = SignedInScreens.signIn();
        purifier = new PurifierHost(LAN).start();
        provisioning = new ProvisioningHost(purifier);
        provisioning.start();
        radio = new WifiRadio(RuntimeEnvironment.getApplication(), LAN);
        homeId = radio.save(HOME, "11:22:33:44:55:66", WPA2, 2437);
        radio.join(HOME, "11:22:33:44:55:66", homeId);
        AirPurifierApp.checkForegroundSize().addListener(new SignalListener() {
            @Override
            public void onSignalReceived(Signal signal) {
                if (signal.getCode() == 10001) {
                    bound = signal;
                }
            }
        });
    }

    @After
    public void tearDown() {
        provisioning.stop();
        purifier.stop();
        CloudHost.stop();
        System.clearProperty("airpurifier.lan.address");
    }

    @Test
    public void ftcProvisionsThePurifierThenItIsNamedAndBound() throws Exception {
        ActivityAddDevice activity = open(new Intent());
        startProvisioning(activity, "secret123");
        await(() -> shown(activity, DeviceNameFragment.class), 0);
        assertEquals("ftc", provisioning.path());
        assertEquals(HOME, provisioning.ssid());
        assertEquals("secret123", provisioning.password());

        nameAndFinish(activity, "客厅");
    }

    @Test
    public void softApProvisionsThePurifierWhenFtcGetsNoAnswer() throws Exception {
        provisioning.setFtcSilent(true);
        radio.purifierApUp();
        ActivityAddDevice activity = open(new Intent());
        startProvisioning(activity, "secret123");
        // After 20 s without an ACK the app scans for the purifier's own network, joins it, sends
        // the credentials to its gateway, rejoins home and searches the LAN for the MAC it got.
        await(() -> shown(activity, DeviceNameFragment.class), 500);
        assertEquals("softap", provisioning.path());
        assertEquals("secret123", provisioning.password());
        assertEquals(HOME, radio.currentSsid());

        nameAndFinish(activity, "卧室");
    }

    @Test
    public void softApProvisionsThePurifierOnAPhoneSetToPersian() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            provisioning.setFtcSilent(true);
            radio.purifierApUp();
            ActivityAddDevice activity = open(new Intent());
            startProvisioning(activity, "secret123");
            // the credentials go to the gateway's address, which Persian would write in its own digits
            await(() -> shown(activity, DeviceNameFragment.class) || shown(activity, ApFragment.class), 500);
            assertEquals("softap", provisioning.path());
            assertEquals("secret123", provisioning.password());

            nameAndFinish(activity, "پذیرایی");
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aWpaPasswordShorterThanEightIsRefusedOnItsStep() throws Exception {
        ActivityAddDevice activity = open(new Intent());
        type(activity, R.id.txtWifiPasswd, "1234567");
        click(activity, R.id.btnAddStep3);
        assertEquals(activity.getString(R.string.toast_less_eight_length), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity, AddDeviceWifiFragment.class));
        assertFalse(shown(activity, WifiStepOneFragment.class));
    }

    @Test
    public void withDataUploadTurnedOffItsStepsAndNetworkAreNotReported() throws Exception {
        AppPrefs.getInstance().putBoolean("user_data_upload", false);
        int before = KInfocClient.getInstance().getReports().size();
        ActivityAddDevice activity = open(new Intent());
        type(activity, R.id.txtWifiPasswd, "secret123");
        click(activity, R.id.btnAddStep3);
        assertTrue(shown(activity, WifiStepOneFragment.class));
        for (String[] report : KInfocClient.getInstance().getReports().subList(before, KInfocClient.getInstance().getReports().size())) {
            assertFalse(report[1], report[0].startsWith("lbap_add"));
        }
    }

    @Test
    public void aPhoneOn5GhzIsAskedToMoveAndAnOfflinePhoneToConnect() throws Exception {
        radio.join("HomeNet_5G", "11:22:33:44:55:77", radio.save("HomeNet_5G", "11:22:33:44:55:77", WPA2, 5180));
        ActivityAddDevice activity = open(new Intent());
        assertTrue(shown(activity, CheckWifiFragment.class));
        assertEquals(activity.getString(R.string.txt_wifi_disconnected_5g), label(activity, R.id.check_wifi_content));

        radio.join(HOME, "11:22:33:44:55:66", homeId);
        assertTrue(shown(activity, AddDeviceWifiFragment.class));

        radio.disconnect();
        assertTrue(shown(activity, CheckWifiFragment.class));
        assertEquals(activity.getString(R.string.txt_wifi_disconnected), label(activity, R.id.check_wifi_content));
    }

    @Test
    public void aRunThatFailsAfterACancelledOneShowsTheFailurePageOnce() throws Exception {
        provisioning.setFtcSilent(true);
        ActivityAddDevice activity = open(new Intent());
        startProvisioning(activity, "secret123");
        click(activity, R.id.FrameLayoutReturn);
        assertTrue(shown(activity, WifiStepTwoFragment.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        click(activity, R.id.btnAddStep2);
        // no ACK and no purifier network: the run times out after 60 s
        await(() -> shown(activity, ApFragment.class), 500);
        // going back is offered only when the page is shown a second time
        assertEquals(View.INVISIBLE, view(activity, R.id.FrameLayoutReturn).getVisibility());
    }

    @Test
    public void changeNameModeRenamesTheCurrentDeviceInTheCloud() throws Exception {
        AirDeviceImpl device = currentDevice();
        Intent intent = new Intent().putExtra("to_change_name", true);
        ActivityAddDevice activity = open(intent);
        assertEquals(device.getName(), text(activity, R.id.txtDevName));
        type(activity, R.id.txtDevName, "书房");
        click(activity, R.id.btnAddUnauth);
        await(activity::isFinishing, 0);
        assertEquals("书房", device.getName());
        assertEquals("书房", AppPrefs.getInstance().getDeviceName(purifier.getMac(), null));
    }

    @Test
    public void setPasswordModeBindsALockedPurifierOnlyWithItsPassword() throws Exception {
        purifier.setPassword(PasswordEncoder.encode("abc123".getBytes()));
        AirDeviceImpl device = currentDevice();
        Intent intent = new Intent().putExtra("AddDeviceUnAuth", true).putExtra("setPasswd", true);
        ActivityAddDevice activity = open(intent);
        type(activity, R.id.txtDevPassword, "wrong1");
        click(activity, R.id.btnSetPasswd);
        await(() -> "设置密码失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 0);
        assertFalse(activity.isFinishing());
        assertTrue(DeviceRoutes.boundDevices(uid).isEmpty());

        type(activity, R.id.txtDevPassword, "abc123");
        click(activity, R.id.btnSetPasswd);
        await(activity::isFinishing, 0);
        assertEquals(Collections.singletonList(purifier.getMac()), DeviceRoutes.boundDevices(uid));
        assertEquals(purifier.getPassword(), device.getPassword());
    }

    @Test
    public void changePasswordModeLeadsIntoProvisioningAndOfflineModeCloses() throws Exception {
        ActivityAddDevice change = open(new Intent().putExtra("to_change_password", true));
        assertTrue(shown(change, ChangePwdPromoteFragment.class));
        click(change, R.id.btn2Setup);
        assertTrue(shown(change, AddDeviceWifiFragment.class));

        ActivityAddDevice offline = open(new Intent().putExtra("to_offline_promote", true));
        assertTrue(shown(offline, OfflinePromoFragment.class));
        click(offline, R.id.FrameLayoutReturn);
        assertTrue(offline.isFinishing());
    }

    // ---- the user's moves

    private ActivityAddDevice open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityAddDevice.class);
        ActivityAddDevice activity = Robolectric.buildActivity(ActivityAddDevice.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The Wi-Fi step, the two power and mode steps (each after the time they ask for), then waiting. */
    private void startProvisioning(ActivityAddDevice activity, String password) throws Exception {
        assertTrue(shown(activity, AddDeviceWifiFragment.class));
        type(activity, R.id.txtWifiPasswd, password);
        click(activity, R.id.btnAddStep3);
        assertTrue(shown(activity, WifiStepOneFragment.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(activity, R.id.btnAddStep2);
        assertTrue(shown(activity, WifiStepTwoFragment.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        click(activity, R.id.btnAddStep2);
    }

    private void nameAndFinish(ActivityAddDevice activity, String name) throws Exception {
        type(activity, R.id.txtDevName, name);
        click(activity, R.id.btnAddStep4);
        // the bound signal goes out 100 ms after the step closes
        await(() -> activity.isFinishing() && bound != null, 50);
        assertTrue(bound.getExtras().getBoolean("from_bind_device"));
        assertEquals(Collections.singletonList(purifier.getMac()), DeviceRoutes.boundDevices(uid));
        Device listed = DeviceManager.getInstance().getServerDevice(purifier.getMac());
        assertNotNull(listed);
        assertEquals(name, AppPrefs.getInstance().getDeviceName(purifier.getMac(), null));
        assertEquals(HOME, purifier.getJoinedSsid());
        // the list's entry is then reached on the LAN, as after a start, and shows it on
        await(() -> listed.isLocalDevice() && listed.isConnected(), 0);
        assertEquals(1, listed.getPowerState());
    }

    /** The stand-in purifier as the device list holds it, current. */
    private AirDeviceImpl currentDevice() {
        AirDeviceImpl device = new AirDeviceImpl("旧名字", LAN, purifier.getMac(), purifier.getKey(),
                purifier.getVersion());
        device.init();
        DeviceManager.setCurrentDevice(device);
        return device;
    }

    private static View view(ActivityAddDevice activity, int id) {
        // the visible step's view: hidden steps keep theirs
        for (Fragment f : fragments(activity)) {
            if (f != null && f.isVisible() && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no visible view " + activity.getResources().getResourceEntryName(id));
    }

    private static void type(ActivityAddDevice activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
        idle();
    }

    private static String text(ActivityAddDevice activity, int id) {
        return ((EditText) view(activity, id)).getText().toString();
    }

    private static String label(ActivityAddDevice activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void click(ActivityAddDevice activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    private static boolean shown(ActivityAddDevice activity, Class<? extends Fragment> type) {
        for (Fragment f : fragments(activity)) {
            if (type.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** The fragments added to the screen (the r7 support library keeps them in mAdded). */
    @SuppressWarnings("unchecked")
    private static List<Fragment> fragments(ActivityAddDevice activity) {
        try {
            Field added = activity.getSupportFragmentManager().getClass().getDeclaredField("mAdded");
            added.setAccessible(true);
            List<Fragment> list = (List<Fragment>) added.get(activity.getSupportFragmentManager());
            return list == null ? Collections.<Fragment>emptyList() : new ArrayList<>(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until the condition holds, letting the phone follow the app's network changes; with
     * stepMs > 0 the clock also moves on by that much each time (for the app's timed steps).
     */
    private void await(BooleanSupplier condition, long stepMs) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            radio.follow();
            if (stepMs > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            } else {
                idle();
            }
            Thread.sleep(20);
        }
    }
}
