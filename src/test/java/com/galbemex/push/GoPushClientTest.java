package com.galbemex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import hosts.CloudHost;
import hosts.PushHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoPushClientTest {

    /** Records what the client reports. */
    static class Recorder extends BaseCallback {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final List<PushMessage> offline = new ArrayList<>();

        @Override
        public void onOpen() {
            events.add("open");
        }

        @Override
        public void onMessage(PushMessage message) {
            events.add("message " + message.getType() + " " + message.getContent());
        }

        @Override
        public synchronized void onOfflineMessages(ArrayList messages) {
            offline.addAll(messages);
            events.add("offline " + messages.size());
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        String next() throws InterruptedException {
            String e = events.poll(30, TimeUnit.SECONDS);
            return e == null ? "timeout" : e;
        }
    }

    @Before
    public void startHosts() throws Exception {
        CloudHost.start();
    }

    @After
    public void stopHosts() {
        CloudHost.stop();
        PushHost.stop();
    }

    @Test
    public void connectsSubscribesHeartbeatsAndHandsOnMessages() throws Exception {
        Recorder recorder = new Recorder();
        GoPushClient client = new GoPushClient("push-server.example", 8090, "PUSHB_42", 900, 0, 0, recorder, false);
        client.start(true);
        assertEquals("open", recorder.next());
        assertTrue(client.isConnected());
        int before = PushHost.heartbeats("PUSHB_42");
        client.heartbeat();
        waitFor(() -> PushHost.heartbeats("PUSHB_42") > before);

        assertEquals(1, PushHost.push("PUSHB_42", "hello 推送"));
        assertEquals("message 0 hello 推送", recorder.next());

        // The server going away closes the client once; a new client connects again.
        PushHost.disconnect("PUSHB_42");
        assertEquals("close", recorder.next());
        assertTrue(client.isClosed() && client.isStopped() && !client.isConnected());
        GoPushClient again = new GoPushClient("push-server.example", 8090, "PUSHB_42", 900, 0, 0, recorder, false);
        again.connect(true);
        assertEquals("open", recorder.next());
        again.destroy();
        waitFor(() -> !PushHost.isSubscribed("PUSHB_42"));
        assertEquals(null, recorder.events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void offlineMessagesAfterTheSavedMidArriveOnConnect() throws Exception {
        PushHost.push("PUSHB_7", "old");
        long seen = PushHost.timeId();
        PushHost.push("PUSHB_7", "missed");
        Recorder recorder = new Recorder();
        GoPushClient client = new GoPushClient("push-server.example", 8090, "PUSHB_7", 900, seen, 0, recorder, true);
        client.connect(true);
        assertEquals("open", recorder.next());
        assertEquals("offline 1", recorder.next());
        assertEquals("missed", recorder.offline.get(0).getContent());
        assertTrue(recorder.offline.get(0).getMid() > seen);
        client.close();
        assertEquals("close", recorder.next());
    }

    @Test
    public void anUnreachableServerIsReportedAndClosed() throws Exception {
        PushHost.stop();
        Recorder recorder = new Recorder();
        GoPushClient client = new GoPushClient("push.example", 8090, "42", 30, 0, 0, recorder, false);
        client.connect(false);
        assertEquals("close", recorder.next());
        assertFalse(client.isConnected());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
