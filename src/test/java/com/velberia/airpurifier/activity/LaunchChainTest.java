package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.service.push.PushService;
import com.velberia.airpurifier.stats.CityCodeManager;
import com.velberia.airpurifier.stats.RankManager;
import com.velberia.airpurifier.stats.WeatherManager;
import com.xxx.framework.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import hosts.AccountRoutes;
import hosts.CloudHost;

/** The launch chain from the login screen to the device list, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchChainTest {

    private Application app;
    private String lanAddress;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        lanAddress = System.getProperty("airpurifier.lan.address");
        System.setProperty("airpurifier.lan.address", "127.0.0.44");
        CloudHost.start();
        app = RuntimeEnvironment.getApplication();
        // The account model outlives a test in this process: start each one without an account.
        CloudAccountModel.getInstance().updateAccount("", "");
    }

    @After
    public void tearDown() {
        AccountRoutes.publish("0", 0, "");
        if (lanAddress == null) {
            System.clearProperty("airpurifier.lan.address");
        } else {
            System.setProperty("airpurifier.lan.address", lanAddress);
        }
        // Paused and destroyed, the screens stop listening for the signals of later tests.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // The city map and the account live in statics: later tests' apps start as a new process.
        AirPurifierApp.checkForegroundSize().setCityCodeMap(null);
        CloudAccountModel.getInstance().updateAccount("", "");
    }

    @Test
    public void chainReachesTheDeviceList() throws Exception {
        ActivityController<ActivityNoAccountLogin> login = open(Robolectric.buildActivity(ActivityNoAccountLogin.class));

        Intent next = awaitStartedActivity(login.get());
        assertEquals(ActivityDeviceList.class.getName(), next.getComponent().getClassName());
        Bundle version = next.getBundleExtra("app_version");
        assertEquals(0, version.getInt("ret"));
        assertTrue(login.get().isFinishing());

        String uid = AppPrefs.getInstance().getString("accountPassport", "");
        assertTrue(CloudHost.validSession(uid, AppPrefs.getInstance().getSessionId()));
        assertEquals(uid, CloudAccountModel.getInstance().getUid());
        Intent push = startedService(PushService.class);
        assertEquals(uid, push.getStringExtra("INTENT_UID"));
        String cities = new String(Files.readAllBytes(new File(app.getFilesDir(), "all_city_code.dat").toPath()), "UTF-8");
        assertTrue(cities.contains("\"101010100\""));
        assertFalse(AppPrefs.getInstance().getString("all_citycode_version", "").isEmpty());

        ActivityDeviceList list = open(Robolectric.buildActivity(ActivityDeviceList.class, next)).get();
        assertFalse(list.isFinishing());
    }

    @Test
    public void refusedSessionFinishesTheLoginScreen() throws Exception {
        // A uid the cloud never issued: it refuses the session (ret != 0).
        AppPrefs.getInstance().putString("accountPassport", "424242");
        CloudAccountModel.getInstance().updateAccount("424242", "");
        ActivityNoAccountLogin login = open(Robolectric.buildActivity(ActivityNoAccountLogin.class)).get();

        await(login::isFinishing);
        assertEquals("获取SID失败！", ((TextView) login.findViewById(R.id.txtMessage)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", AppPrefs.getInstance().getSessionId());
    }

    @Test
    public void requiredUpgradeShowsOnlyThePrompt() throws Exception {
        AccountRoutes.publish("99.0", 3, "请更新到 99.0");
        ActivityNoAccountLogin login = open(Robolectric.buildActivity(ActivityNoAccountLogin.class)).get();

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请更新到 99.0", ((TextView) dialog.findViewById(R.id.dialog_customed_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnDialog2).getVisibility());
        // The chain stops at the prompt: no uid is fetched and nothing else opens.
        idle(Duration.ofSeconds(2));
        assertEquals("", AppPrefs.getInstance().getString("accountPassport", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void appStartsItsManagersAndServiceAndTheLoginScreenLoads() {
        assertNotNull(DeviceManager.getInstance());
        assertNotNull(WeatherManager.getInstance());
        assertNotNull(CityCodeManager.getInstance());
        assertNotNull(RankManager.getInstance());
        assertNotNull(startedService(AirPurifierService.class));

        ActivityNoAccountLogin login = open(Robolectric.buildActivity(ActivityNoAccountLogin.class)).get();

        assertEquals(View.VISIBLE, login.findViewById(R.id.lyt_loading).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.lyt_offline_message).getVisibility());
    }

    @Test
    public void withoutNetworkTheLoginScreenOffersRetry() throws Exception {
        WifiRadio radio = new WifiRadio(app, "127.0.0.44");
        radio.disconnect();
        ActivityNoAccountLogin login = open(Robolectric.buildActivity(ActivityNoAccountLogin.class)).get();

        assertEquals(View.GONE, login.findViewById(R.id.lyt_loading).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.lyt_offline_message).getVisibility());

        radio.join("home", "11:22:33:44:55:66", radio.save("home", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]", 2437));
        login.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.lyt_loading).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.lyt_offline_message).getVisibility());
    }

    @Test
    public void anUnreachableCloudOffersRetry() throws Exception {
        CloudHost.stop();
        ActivityNoAccountLogin login = open(Robolectric.buildActivity(ActivityNoAccountLogin.class)).get();

        await(() -> login.findViewById(R.id.lyt_offline_message).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.lyt_loading).getVisibility());
    }

    @Test
    public void unknownProcessNameStartsTheMainProcessParts() {
        // No running process has this pid: BaseApplication takes the failed lookup for the main
        // process, and so does the app.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.galbemex";
        other.pid = android.os.Process.myPid() + 1;
        shadowOf(am).setProcesses(Collections.singletonList(other));
        BaseApplication.processName = null;
        while (shadowOf(app).getNextStartedService() != null) {
        }
        try {
            app.onCreate();
            assertNull(BaseApplication.processName);
            assertNotNull(startedService(AirPurifierService.class));
        } finally {
            BaseApplication.processName = null;
        }
    }

    private <T extends ActivityController<?>> T open(T screen) {
        screens.add(screen);
        screen.setup();
        return screen;
    }

    private Intent awaitStartedActivity(ActivityNoAccountLogin login) throws Exception {
        Intent[] started = {null};
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null || login.isFinishing());
        assertNotNull("the login screen finished without opening anything", started[0]);
        return started[0];
    }

    private Intent startedService(Class<?> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static void await(BooleanSupplier done) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
