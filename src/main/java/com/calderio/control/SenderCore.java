package com.calderio.control;

import android.util.Log;

import com.calderio.api.Config;
import com.galbemex.config.NetConfig;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The FTC sender. A purifier that is not on any network yet can only see the lengths of the frames
 * around it, so the message goes out as the lengths of UDP datagrams sent to the LAN broadcast
 * address (NetConfig.lanAddress): three of SYNC_LENGTH bytes, then the message length as two
 * bytes (high, low), the message bytes and a checksum byte (their sum modulo 256), each byte b as
 * a datagram of BASE_LENGTH + b bytes. The message is: key, SSID, password and BSSID, each as one
 * length byte and its UTF-8 bytes, then the phone's IPv4 address (4 bytes in address order), to
 * which the device sends its ACK. A round sends the frame config.getBurst() times; after a pause
 * SenderRestarter starts the next round, until stop().
 */
public class SenderCore {

    /** The port the frames are sent to; a device listening on the air takes any. */
    public static final int PORT = 8092;
    static final int SYNC_LENGTH = 1000;
    static final int BASE_LENGTH = 40;
    private static final long GAP_MS = 1;
    private static final long ROUND_PAUSE_MS = 200;

    /** True from the start of a round until SenderRestarter begins the next one. */
    boolean running;
    private volatile boolean stopped;
    private final byte[] message;
    private final int burst;
    private DatagramSocket socket;
    private ScheduledExecutorService scheduler;

    public SenderCore(String ssid, String password, Config config) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, config.getKey());
        field(out, ssid);
        field(out, password);
        field(out, config.getBssid());
        int ip = config.getLocalIp();
        for (int i = 0; i < 4; i++) {
            out.write((ip >> (8 * i)) & 0xFF);
        }
        message = out.toByteArray();
        burst = Math.max(1, config.getBurst());
    }

    private static void field(ByteArrayOutputStream out, String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(bytes.length, 255);
        out.write(length);
        out.write(bytes, 0, length);
    }

    public synchronized void start() {
        stopped = false;
        running = false;
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "FtcSender");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    public synchronized void stop() {
        stopped = true;
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Sends one round, unless a round is running or the sender is stopped, and schedules the next.
     */
    void connect() {
        DatagramSocket out;
        ScheduledExecutorService next;
        synchronized (this) {
            if (running || stopped) {
                return;
            }
            running = true;
            try {
                if (socket == null) {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                }
            } catch (Exception e) {
                Log.w("CaldeRio", "FTC sender socket: " + e);
                return;
            }
            out = socket;
            next = scheduler;
        }
        try {
            InetAddress target = InetAddress.getByName(NetConfig.lanAddress("255.255.255.255"));
            for (int i = 0; i < burst && !stopped; i++) {
                sendFrame(out, target);
            }
        } catch (Exception e) {
            if (!stopped) {
                Log.w("CaldeRio", "FTC sender: " + e);
            }
        }
        synchronized (this) {
            if (!stopped && next == scheduler && next != null) {
                next.schedule(new SenderRestarter(this), ROUND_PAUSE_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void sendFrame(DatagramSocket out, InetAddress target) throws Exception {
        for (int i = 0; i < 3; i++) {
            send(out, target, SYNC_LENGTH);
        }
        send(out, target, BASE_LENGTH + ((message.length >> 8) & 0xFF));
        send(out, target, BASE_LENGTH + (message.length & 0xFF));
        int sum = 0;
        for (byte b : message) {
            sum += b & 0xFF;
            send(out, target, BASE_LENGTH + (b & 0xFF));
        }
        send(out, target, BASE_LENGTH + (sum & 0xFF));
    }

    private void send(DatagramSocket out, InetAddress target, int length) throws Exception {
        if (stopped) {
            throw new InterruptedException("stopped");
        }
        out.send(new DatagramPacket(new byte[length], length, target, PORT));
        Thread.sleep(GAP_MS);
    }
}
