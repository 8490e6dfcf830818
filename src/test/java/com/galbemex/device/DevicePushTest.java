package com.galbemex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;

import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.service.AirPurifierService;

import hosts.CloudHost;
import hosts.PushHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DevicePushTest {

    private static final String DID = "AA:BB:CC:DD:EE:13";

    @Before
    public void startHosts() throws Exception {
        System.setProperty("airpurifier.lan.address", "127.0.0.13");
        CloudHost.start();
    }

    @After
    public void stopHosts() {
        System.clearProperty("airpurifier.lan.address");
        CloudHost.stop();
        PushHost.stop();
    }

    @Test
    public void aStatusPushedOnTheDeviceChannelChangesTheDeviceAndANotificationShows() throws Exception {
        String uid = CloudHost.issueUid();
        String sid = CloudHost.issueSession(uid);
        manage("r=userDev/addDev", new JSONObject().put("uid", uid).put("sid", sid).put("did", DID)
                .put("check_password", 0).put("name", "卧室"));
        AppPrefs.getInstance().putString("accountPassport", uid);
        CloudAccountModel.getInstance().updateAccount(uid, sid);
        DeviceManager.getInstance().beginScan(true);
        idleUntil(() -> DeviceManager.getInstance().getServerDevice(DID) != null);
        AirDeviceImpl device = (AirDeviceImpl) DeviceManager.getInstance().getServerDevice(DID);
        assertEquals(0, device.getPm25());

        // In the foreground with a uid, the service's push check opens the device channel.
        Robolectric.buildService(AirPurifierService.class).create();
        idleUntil(() -> PushHost.isSubscribed(uid));

        byte[] status = new byte[20];
        status[1] = 0x40;          // power on
        status[2] = 123;           // pm2.5, little endian
        assertEquals(1, PushHost.pushToDevice(uid, "status_feed", new JSONObject().put("did", DID)
                .put("status", Base64.encodeToString(status, Base64.NO_WRAP)).toString()));
        idleUntil(() -> device.getPm25() == 123);

        // A notification message on the same channel is shown as one.
        assertEquals(1, PushHost.pushToDevice(uid, "notification", new JSONObject().put("content", "滤网该换了").toString()));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).size() == 1);
        assertEquals("滤网该换了", String.valueOf(shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT)));
        CloudDeviceModel.getInstance().stopPush();
    }

    private static void manage(String route, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://ap.service.example/manage/index.php?" + route)
                .openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(CloudHost.encrypt(body.toString()).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        assertEquals(0, new JSONObject(CloudHost.decrypt(new String(conn.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8))).getInt("ret"));
    }

    /** Runs the main looper until the condition holds (30 s at most); the push and upgrade tests share it. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
