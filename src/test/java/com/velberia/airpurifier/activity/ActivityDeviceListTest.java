package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.R;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.BindListener;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.DeviceObserver;
import com.galbemex.device.DevicePrefsManager;
import com.galbemex.device.LanStandIns;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.stats.CityCodeManager;
import com.velberia.airpurifier.view.DeviceCardLayout;
import com.velberia.airpurifier.view.custom.CustomViewPager;
import com.xxx.framework.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import hosts.AccountRoutes;
import hosts.CloudHost;
import hosts.DeviceRoutes;
import hosts.PurifierHost;

/**
 * The device list against the cloud and purifier stand-ins: a bound purifier's page with its
 * readings, power off from the page, deleting an offline device, the menu, push commands, the
 * weather header and cards, and the points animation.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceListTest {

    private static final String LAN = "127.0.0.3";

    private PurifierHost purifier;
    private String uid;
    private String lanAddress;
    private ActivityController<ActivityDeviceList> controller;

    @Before
    public void setUp() throws Exception {
        lanAddress = System.getProperty("airpurifier.lan.address");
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
        // The last screen gone, the app stopped the manager; later tests' apps start as a new
        // process would, with the manager running and no account.
        DeviceManager.getInstance().resume();
        CloudAccountModel.getInstance().updateAccount("", "");
        if (purifier != null) {
            purifier.stop();
        }
        AccountRoutes.publish("0", 0, "");
        if (lanAddress == null) {
            System.clearProperty("airpurifier.lan.address");
        } else {
            System.setProperty("airpurifier.lan.address", lanAddress);
        }
    }

    @Test
    public void pageShowsTheBoundPurifierWithItsReadings() throws Exception {
        purifier = new PurifierHost(LAN).start();
        bind(purifier.getMac());
        waitFor(() -> DeviceManager.getInstance().getServerDevice(purifier.getMac()).getPowerState() == 1);
        holdStatus();
        // From 07:00 the night's rank pops once a day over the sleep button; it has popped today.
        DevicePrefsManager.getPrefs(purifier.getMac()).putLong("filter_alert_dialog", System.currentTimeMillis());

        ActivityDeviceList list = open();

        CustomViewPager pager = (CustomViewPager) list.findViewById(R.id.cvp_devices);
        // the purifier's page and the add-device page
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(purifier.getMac(), list.deviceAdapter.getDevice(0).getMac());
        assertEquals("35", motorCardField(list, "centerText"));
        assertEquals("自动模式", text(list, R.id.device_head_control_power_on_wind_summary));
        assertEquals("滤网剩余80%", text(list, R.id.device_head_control_power_on_filter_summary));
        // The sleep button of an online purifier opens its ranking.
        list.findViewById(R.id.btn_sleep).performClick();
        assertEquals(3, started(ActivityRanking.class).getIntExtra("intent_flag_pagesource", 0));
        // The filter summary opens the detail page at its filter section, and leaves the power on.
        list.findViewById(R.id.device_head_control_power_on_filter_summary).performClick();
        assertEquals(2, started(ActivityDeviceDetailNew.class).getIntExtra("scroll_to", 0));
        assertEquals(1, DeviceManager.getInstance().getServerDevice(purifier.getMac()).getPowerState());
    }

    @Test
    public void purifierOnTheLanIsOfferedOnTheAddPage() throws Exception {
        LanStandIns.onWifi();
        purifier = new PurifierHost(LAN).start();
        ActivityDeviceList list = open();

        DeviceManager.getInstance().beginScan(true);
        // The search waits out its time on the simulated clock. Each device list update rebuilds
        // the pages, so the rows are looked up afresh.
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            return ((ViewGroup) list.findViewById(R.id.local_devices_list)).getChildCount() == 1;
        });
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.local_devices_list);
        Device found = (Device) DeviceManager.getInstance().getBoundDevices().get(0);
        assertEquals(purifier.getMac(), found.getMac());
        assertEquals(found.getName(), ((TextView) rows.getChildAt(0).findViewById(R.id.local_device_name)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.local_device_btn).performClick();
        assertTrue(started(ActivityAddDevice.class).getBooleanExtra("AddDeviceUnAuth", false));
        assertEquals(found, DeviceManager.getCurrentDevice());
    }

    @Test
    public void powerButtonTurnsThePurifierOff() throws Exception {
        // A purifier of its own: the device objects and LAN sessions that earlier tests made for
        // the other addresses' MACs stay in the process-wide manager.
        System.setProperty("airpurifier.lan.address", "127.0.0.5");
        purifier = new PurifierHost("127.0.0.5").start();
        bind(purifier.getMac());
        waitFor(() -> DeviceManager.getInstance().getServerDevice(purifier.getMac()).getPowerState() == 1);
        holdStatus();
        ActivityDeviceList list = open();

        list.findViewById(R.id.device_head_control_power_on_button).performClick();

        waitFor(() -> !purifier.isPowerOn());
    }

    @Test
    public void offlineDeviceIsDeletedFromTheReAddDialog() throws Exception {
        // No purifier answers for this MAC, so the cloud reports it offline.
        String mac = "AC:CF:23:00:00:99";
        bind(mac);
        waitFor(() -> DeviceManager.getInstance().getServerDevice(mac).getPowerState() == 2);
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

    @Test
    public void failedDeleteKeepsTheDeviceAndSaysSo() throws Exception {
        String mac = "AC:CF:23:00:00:95";
        bind(mac);
        waitFor(() -> DeviceManager.getInstance().getServerDevice(mac).getPowerState() == 2);
        ActivityDeviceList list = open();
        // The cloud no longer knows the session, so it refuses the unbind.
        CloudHost.dropSessions();

        list.findViewById(R.id.device_head_control_power_off_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialog2).performClick();

        waitFor(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DeviceRoutes.boundDevices(uid).contains(mac));
        assertEquals(2, list.deviceAdapter.getCount());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        AccountRoutes.publish("9.9.9", 1, "新版本可用");
        ActivityDeviceList list = open();
        ListView menu = (ListView) list.menuPopup.getContentView().findViewById(R.id.lvMenu);

        clickMenu(menu, 0);
        assertNotNull(started(ActivityBonusOfMine.class));
        clickMenu(menu, 2);
        assertTrue(started(null).getData().toString().startsWith("taobao://"));
        clickMenu(menu, 3);
        assertEquals(list.getString(R.string.btn_feedback), started(ActivityWebView.class).getStringExtra("title"));
        clickMenu(menu, 4);
        assertEquals(list.getString(R.string.btn_post_sale), started(ActivityWebView.class).getStringExtra("title"));
        clickMenu(menu, 5);
        assertNotNull(started(ActivityAbout.class));
        // The upgrade check sends the app's version, so the newer release is offered.
        clickMenu(menu, 1);
        waitFor(() -> "新版本可用".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_customed_message)).getText().toString()));
    }

    @Test
    public void upgradeCheckWithNothingNewerSaysTheVersionIsCurrent() throws Exception {
        ActivityDeviceList list = open();
        clickMenu((ListView) list.menuPopup.getContentView().findViewById(R.id.lvMenu), 1);
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scrollingACardListPastItsFirstItemShowsMyDevices() throws Exception {
        bind("AC:CF:23:00:00:94");
        ActivityDeviceList list = open();
        // The pager's first page holds the purifier's DeviceCardLayout, whose first child is its card list.
        ViewGroup page = (ViewGroup) ((ViewGroup) list.findViewById(R.id.cvp_devices)).getChildAt(0);
        ((ListView) ((DeviceCardLayout) page.getChildAt(0)).getChildAt(0)).setSelection(2);
        waitFor(() -> list.findViewById(R.id.tv_my_device).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushCommandsOpenTheirScreens() throws Exception {
        String mac = "AC:CF:23:00:00:98";
        bind(mac);

        open(command(2, mac));
        assertTrue(started(null).getData().toString().startsWith("taobao://"));
        open(command(3, mac));
        assertEquals(5, started(FilterChangeActivity.class).getIntExtra("entrance_type", 0));
        open(command(4, mac));
        Intent detail = started(ActivityDeviceDetailNew.class);
        assertEquals(2, detail.getIntExtra("scroll_to", 0));
        assertEquals(1, detail.getIntExtra("source", 0));
    }

    @Test
    public void weatherShowsForTheCityAndKeepsTheDevices() throws Exception {
        // The outdoor PM2.5 request names the account by its passport.
        AppPrefs.getInstance().putString("accountPassport", uid);
        String mac = "AC:CF:23:00:00:97";
        bind(mac);
        ActivityDeviceList list = open();

        CityCodeManager.getInstance().modifyCityCode(0, "101010100");

        waitFor(() -> text(list, R.id.tv_home_weather).startsWith("5° "));
        ViewGroup cards = (ViewGroup) ((ViewGroup) list.findViewById(R.id.lyt_weather_cards)).getChildAt(0);
        waitFor(() -> "86".equals(((TextView) cards.getChildAt(0).findViewById(R.id.tv_aqi_value)).getText().toString()));
        // The weather hands the city's PM2.5 to the device page, which keeps its device.
        assertEquals(mac, list.deviceAdapter.getDevice(0).getMac());
        waitFor(() -> motorCardField(list, "outdoorText").contains("63"));

        // The header's links: the forecast with the city's first alert, and the city list.
        list.findViewById(R.id.tv_home_weather).performClick();
        Intent forecast = started(ActivityForecast.class);
        assertEquals("101010100", forecast.getStringExtra("cityCode"));
        assertEquals("大风黄色警报", forecast.getStringExtra("weatherAlertStr"));
        list.findViewById(R.id.lyt_location).performClick();
        assertEquals(0, started(ActivityCityManager.class).getIntExtra("position", -1));
    }

    @Test
    public void integralAnimationPlaysForGrantedScores() throws Exception {
        bind("AC:CF:23:00:00:96");
        ActivityDeviceList list = open();

        waitFor(() -> list.integralView.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, list.integralView.getVisibility());
    }

    /**
     * Binds the purifier to this test's account as the add-device flow does. A full scan first
     * drops devices of earlier tests' accounts from the manager, which outlives each test.
     */
    private void bind(String mac) throws Exception {
        final boolean[] scanned = new boolean[1];
        DeviceObserver scan = new DeviceObserver() {
            @Override
            public void onDevicesFound(List devices) {
                scanned[0] = true;
            }

            @Override
            public void onDevicesChanged(List devices) {
            }
        };
        DeviceManager.getInstance().addObserver(scan);
        DeviceManager.getInstance().beginScan(true);
        waitFor(() -> scanned[0]);
        DeviceManager.getInstance().removeObserver(scan);

        final boolean[] bound = new boolean[1];
        DeviceManager.getInstance().bindDevice(mac, "", "", true, new BindListener() {
            @Override
            public void onSuccess() {
                bound[0] = true;
            }

            @Override
            public void onError(int type, String message) {
            }
        });
        waitFor(() -> bound[0]);
    }

    /**
     * Background loopers move the simulated clock ahead in jumps, and the manager's status check
     * counts a purifier unheard for 150 s of that clock as offline. Stopped, it keeps the state
     * the cloud just reported while the page is read.
     */
    private static void holdStatus() {
        DeviceManager.getInstance().stop();
    }

    private ActivityDeviceList open() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), ActivityDeviceList.class));
    }

    private ActivityDeviceList open(Intent intent) throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // As after the launcher: the list stays instead of forwarding to the launch screen.
        Field redirected = BaseActivity.class.getDeclaredField("redirected");
        redirected.setAccessible(true);
        redirected.set(null, true);
        controller = Robolectric.buildActivity(ActivityDeviceList.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Intent command(int command, String did) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDeviceList.class);
        intent.putExtra("INTENT_TYPE_COMMAND", command);
        intent.putExtra("INTENT_DID", did);
        return intent;
    }

    private static void clickMenu(ListView menu, int position) {
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /** The next started screen of that class (any class for null), skipping others, e.g. the sleep guide. */
    private static Intent started(Class<?> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type == null ? next.getComponent() == null
                    : next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type);
    }

    private static String text(ActivityDeviceList list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    private static String motorCardField(ActivityDeviceList list, String name) throws Exception {
        Object motorCard = list.findViewById(R.id.device_head_show_view);
        Field field = motorCard.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(motorCard);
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
