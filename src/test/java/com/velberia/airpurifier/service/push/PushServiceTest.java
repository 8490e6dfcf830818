package com.velberia.airpurifier.service.push;

import static com.galbemex.device.DevicePushTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.cm.kinfoc.KInfocClient;
import com.galbemex.R;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.activity.ActivityNoAccountLogin;
import com.velberia.airpurifier.activity.ActivityRanking;
import com.velberia.airpurifier.net.http.request.FilterPercentTask;
import com.xxx.framework.util.WatchdogUtils;

import hosts.CloudHost;
import hosts.PushHost;
import hosts.PushRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostChmod.class)
public class PushServiceTest {

    private Application app;

    @Before
    public void startHosts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A test is a process of its own: the process-wide singletons keep no earlier application.
        for (Class<?> singleton : new Class<?>[] {PushNotifier2.class, PushPreferences.class, LocalBroadcastManager.class}) {
            Field instance = singleton.getDeclaredField(singleton == LocalBroadcastManager.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        CloudHost.start();
    }

    @After
    public void stopHosts() {
        CloudHost.stop();
        PushHost.stop();
    }

    private PushService start(String uid) {
        Intent intent = new Intent(app, PushService.class).putExtra("INTENT_UID", uid)
                .putExtra("INTENT_SOURCE", "test");
        return Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void aPushedMessageShowsItsNotificationAndItsClickOpensItsScreen() throws Exception {
        PushService service = start("42");
        // Once subscribed, the client's heartbeat loop beats at once.
        idleUntil(() -> PushHost.heartbeats("PUSHB_42") == 1);
        // The heartbeat alarm's start (type 1) sends one heartbeat on the live connection.
        int beats = PushHost.heartbeats("PUSHB_42");
        service.onStartCommand(new Intent(app, PushService.class).putExtra("INTENT_TYPE", 1), 0, 2);
        idleUntil(() -> PushHost.heartbeats("PUSHB_42") > beats);
        PushHost.pushToApp("42", "{\"id\":77,\"report_id\":5,\"report_infoc_key\":\"k\","
                + "\"title\":{\"text\":\"滤网提醒\"},\"content\":{\"text\":\"该换滤网了\"},"
                + "\"button\":{\"text\":\"去看看\"},\"action\":{\"type\":1,"
                + "\"activity\":\"com.velberia.airpurifier.activity.ActivityNoAccountLogin\","
                + "\"extra\":\"[{\\\"t\\\":\\\"int\\\",\\\"k\\\":\\\"INTENT_TYPE_COMMAND\\\",\\\"v\\\":3}]\"}}");
        NotificationManager manager = PushNotifier2.getInstance().notificationManager;
        idleUntil(() -> shadowOf(manager).getNotification(77) != null);

        Notification notification = shadowOf(manager).getNotification(77);
        View view = notification.contentView.apply(app, null);
        assertEquals("滤网提醒", text(view, R.id.notification_title));
        assertEquals("该换滤网了", text(view, R.id.notification_content));
        assertEquals("去看看", text(view, R.id.notification_button));

        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityNoAccountLogin.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("INTENT_TYPE_COMMAND", 0));
        // A start of type 2 cancels the notification it names.
        service.onStartCommand(new Intent(app, PushService.class).putExtra("INTENT_TYPE", 2)
                .putExtra("INTENT_NOTIFICATION_ID", 77), 0, 3);
        assertEquals(null, shadowOf(manager).getNotification(77));
        service.onDestroy();
    }

    @Test
    public void theAlarmsAreSetAndTheSavedRankShowsWithItsFloatWindowAndClick() throws Exception {
        PushService service = start("43");
        Map<String, ScheduledAlarm> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            alarms.put(intent.getType() != null ? intent.getType() : intent.getAction(), alarm);
        }
        assertEquals(780000L, alarms.get("AlarmControl_SendHeart").interval);
        assertEquals(7, hourOf(alarms.get("AlarmControl_cycleGetPmRankInformation")));
        assertEquals(21, hourOf(alarms.get("AlarmControl_cycleGetSleepReport")));
        assertEquals(19, hourOf(alarms.get("AlarmControl_cycleGetFilterReport")));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get("AlarmControl_cycleGetFilterReport").interval);
        assertEquals(6 * 3600000L, alarms.get("com.velberia.airpurifier.ACTION_RECEIVER_ALARM").interval);

        // The keep-alive alarm reports the service alive and, for a user, the daily data.
        AppPrefs.getInstance().putString("accountPassport", "43");
        alarms.get("com.velberia.airpurifier.ACTION_RECEIVER_ALARM").operation.send();
        ShadowLooper.idleMainLooper();
        String reported = KInfocClient.getInstance().getReports().stream().map(r -> r[0]).collect(Collectors.joining(","));
        assertTrue(reported, reported.contains("lbap_servactive") && reported.contains("lbap_daily"));

        // A rank saved while the screen was locked is shown on the next type-16 start.
        PushPreferences.getInstance().setRankMessage("{\"rank_place\":\"海淀区\",\"equal_city\":\"北京\","
                + "\"stat_time_length\":8,\"rank_level\":1,\"rank\":3}");
        service.onStartCommand(new Intent(app, PushService.class).putExtra("INTENT_TYPE", 16), 0, 2);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(2);
        assertNotNull(notification);
        View view = notification.contentView.apply(app, null);
        assertEquals(app.getString(R.string.notification_rank_title_1, "海淀区", "3"), text(view, R.id.notification_title));
        // The same notice slides in as a float window.
        ShadowLooper.idleMainLooper();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        assertEquals(text(view, R.id.notification_title), text(windows.getViews().get(0), R.id.title));

        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRanking.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("INTENT_RANK_INFO").contains("海淀区"));

        // A click on the float window leaves it, drops the notification and opens the ranking too.
        windows.getViews().get(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, windows.getViews().size());
        assertEquals(null, shadowOf(manager).getNotification(2));
        assertEquals(ActivityRanking.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        service.onDestroy();
    }

    @Test
    public void theWatchdogAndTheDaemonRunFromTheRawScript() throws Exception {
        // The watchdog starts once per process; each test here gets a new data directory, as a new
        // process would, so the once-flag is cleared too.
        Field launched = WatchdogUtils.class.getDeclaredField("launched");
        launched.setAccessible(true);
        launched.setBoolean(null, false);
        // WatchdogUtils writes into files/ without making it; on a phone the app has made it by then.
        app.getFilesDir();
        PushService service = start("44");
        // WatchdogUtils extracts raw/kwatchdog into files/ and runs it; its output is read back.
        idleUntil(() -> logged("launchWatchdog input byte: " + (int) 'k'));
        assertTrue(new File(app.getFilesDir(), "kwatchdog").canExecute());
        // One second later the daemon launcher starts the same script for this package.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        idleUntil(() -> logged("daemon started"));
        service.onDestroy();
    }

    @Test
    public void theFilterReportShowsAWornFilterAndItsClickOpensTheFilterStep() throws Exception {
        PushService service = start("49");
        PushRoutes.setFilter("49", "AA:BB:CC:DD:EE:49", 0, 0);
        // What a type-64 start runs between 19:00 and 20:00.
        new Thread(new FilterPercentTask(app, "49", new FilterInfoCallback(service))).start();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        idleUntil(() -> shadowOf(manager).getNotification(4) != null);
        Notification notification = shadowOf(manager).getNotification(4);
        assertEquals(app.getString(R.string.notification_filter_remind_title_0),
                text(notification.contentView.apply(app, null), R.id.notification_title));

        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityNoAccountLogin.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("INTENT_TYPE_COMMAND", 0));
        assertEquals("AA:BB:CC:DD:EE:49", opened.getStringExtra("INTENT_DID"));
        service.onDestroy();
    }

    @Test
    public void anUnknownRankLevelAndASecondExcellentSleepReportShowNothing() throws Exception {
        PushService service = start("48");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        PushPreferences.getInstance().setRankMessage("{\"rank_place\":\"海淀区\",\"equal_city\":\"北京\","
                + "\"stat_time_length\":8,\"rank_level\":4}");
        service.onStartCommand(new Intent(app, PushService.class).putExtra("INTENT_TYPE", 16), 0, 2);
        assertEquals(null, shadowOf(manager).getNotification(2));

        // The excellent sleep report is shown once only.
        String excellent = "{\"out_pm25\":20,\"filter_percent\":80,\"on_percent\":90}";
        service.notifier.showSleepReportNotification(excellent);
        assertNotNull(shadowOf(manager).getNotification(3));
        service.notifier.cancelNotification(3);
        service.notifier.showSleepReportNotification(excellent);
        assertEquals(null, shadowOf(manager).getNotification(3));
        service.onDestroy();
    }

    @Test
    public void autoCancelAndUnlockGoThroughTheReceiverEachNotificationOnItsOwnAlarm() throws Exception {
        PushService service = start("46");
        idleUntil(() -> PushHost.isSubscribed("PUSHB_46"));
        // With the screen off, a "when the screen is on" message waits for the unlock.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        PushHost.pushToApp("46", message(83, "三", ",\"notify_time_type\":2"));
        PushHost.pushToApp("46", message(81, "一", ",\"auto_cancel_duration\":60"));
        PushHost.pushToApp("46", message(82, "二", ",\"auto_cancel_duration\":60"));
        NotificationManager manager = PushNotifier2.getInstance().notificationManager;
        // Messages are handled in order. Each notification keeps its own auto-cancel alarm; the
        // first one's removes only it.
        idleUntil(() -> alarms("notification_auto_cancel_action").length == 2);
        assertEquals(null, shadowOf(manager).getNotification(83));
        alarms("notification_auto_cancel_action")[0].operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(manager).getNotification(83));
        service.onDestroy();
    }

    /** Two messages timed for the same second are both shown when their wake-up alarm rings. */
    @Test
    public void twoMessagesTimedForTheSameSecondAreBothShownOnTheWakeUp() throws Exception {
        PushService service = start("45");
        idleUntil(() -> PushHost.isSubscribed("PUSHB_45"));
        // notify_time is in seconds; a few seconds ahead, as the server sets it.
        long due = System.currentTimeMillis() / 1000 + 3;
        String at = ",\"notify_time_type\":3,\"notify_time\":" + due;
        PushHost.pushToApp("45", message(84, "早间提醒", at));
        PushHost.pushToApp("45", message(85, "晚间提醒", at));
        PushHost.pushToApp("45", message(86, "现在", ""));
        NotificationManager manager = PushNotifier2.getInstance().notificationManager;
        // Messages are handled in order: once the untimed one shows, both timed ones wait.
        idleUntil(() -> shadowOf(manager).getNotification(86) != null);
        assertEquals(null, shadowOf(manager).getNotification(84));
        idleUntil(() -> System.currentTimeMillis() > due * 1000);
        alarms("notification_wake_up_action")[0].operation.send();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(manager).getNotification(84));
        assertNotNull(shadowOf(manager).getNotification(85));
        service.onDestroy();
    }

    @Test
    public void ofTheOfflineMessagesAfterTheSavedMidOnlyTheNewestIsShown() throws Exception {
        PushPreferences.initInstance(app);
        PushHost.pushToApp("47", message(90, "早已收到", ""));
        PushPreferences.getInstance().saveLong("private_mid", PushHost.timeId());
        PushHost.pushToApp("47", message(91, "错过的旧消息", ""));
        PushHost.pushToApp("47", message(92, "错过的新消息", ""));
        PushService service = start("47");
        NotificationManager manager = PushNotifier2.getInstance().notificationManager;
        idleUntil(() -> shadowOf(manager).getNotification(92) != null);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(manager).getNotification(91));
        assertEquals(null, shadowOf(manager).getNotification(90));
        service.onDestroy();
    }

    /** A push message body as the server builds it, opening the login screen. */
    private static String message(int id, String title, String more) {
        return "{\"id\":" + id + ",\"report_id\":1,\"report_infoc_key\":\"k\",\"title\":{\"text\":\"" + title
                + "\"},\"action\":{\"type\":1,\"activity\":\"" + ActivityNoAccountLogin.class.getName() + "\"}"
                + more + "}";
    }

    private ScheduledAlarm[] alarms(String action) {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .toArray(ScheduledAlarm[]::new);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static int hourOf(ScheduledAlarm alarm) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarm.triggerAtTime);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
