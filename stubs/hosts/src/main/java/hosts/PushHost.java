/*
 * Stand-in for the push server (a gopush-cluster comet node): TCP on 127.0.0.1, ephemeral port;
 * start() puts the port in the system property hosts.push.port (the cloud stand-in's
 * /1/server/get answers with it). A client subscribes with the Redis-style command
 * "*3 $3 sub $n key $n heartbeat"; the server answers "+h" to the subscription and to every
 * heartbeat "h", and sends each message to a key as a bulk reply "$len" + {"msg","mid","gid"}.
 * Private messages are kept per key for /1/msg/get. Runs and tests feed it with push(key, text);
 * pushToApp and pushToDevice build the app's two message forms.
 */
package hosts;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PushHost {

    private static ServerSocket server;
    /** key to its subscribed connections. */
    private static final Map<String, List<Connection>> SUBSCRIBERS = new ConcurrentHashMap<>();
    /** key to its private messages (frames), kept for /1/msg/get. */
    private static final Map<String, List<JSONObject>> STORED = new ConcurrentHashMap<>();
    /** key to the heartbeats received from it. */
    private static final Map<String, AtomicInteger> HEARTBEATS = new ConcurrentHashMap<>();
    private static long lastTimeId;

    public static synchronized int start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(PushHost::acceptLoop, "PushHost");
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty("hosts.push.port", String.valueOf(server.getLocalPort()));
        return server.getLocalPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // closing anyway
            }
            server = null;
        }
        for (List<Connection> list : SUBSCRIBERS.values()) {
            for (Connection c : list) {
                c.close();
            }
        }
        SUBSCRIBERS.clear();
        STORED.clear();
        HEARTBEATS.clear();
        System.clearProperty("hosts.push.port");
    }

    /** A message id in gopush's form: time in units of 100 ns, strictly increasing. */
    public static synchronized long timeId() {
        long id = System.currentTimeMillis() * 10000L;
        lastTimeId = Math.max(id, lastTimeId + 1);
        return lastTimeId;
    }

    /** Sends a private message to every subscriber of key and keeps it; returns the deliveries. */
    public static int push(String key, String text) {
        JSONObject frame = new JSONObject();
        try {
            frame.put("msg", text).put("mid", timeId()).put("gid", 0);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        STORED.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(frame);
        int sent = 0;
        for (Connection c : SUBSCRIBERS.getOrDefault(key, new ArrayList<>())) {
            if (c.sendBulk(frame.toString())) {
                sent++;
            }
        }
        return sent;
    }

    /** The app channel (PushService, key "PUSHB_" + uid): an encrypted {version, msgtime, msgbody}. */
    public static int pushToApp(String uid, String msgbody) throws Exception {
        JSONObject content = new JSONObject()
                .put("version", 0)
                .put("msgtime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("msgbody", new JSONObject(msgbody));
        return push("PUSHB_" + uid, CloudHost.encrypt(content.toString()));
    }

    /** The device channel (key uid): {"data": encrypted {msgtype, msgbody}}. */
    public static int pushToDevice(String uid, String msgtype, String msgbody) throws Exception {
        JSONObject inner = new JSONObject().put("msgtype", msgtype).put("msgbody", msgbody);
        return push(uid, new JSONObject().put("data", CloudHost.encrypt(inner.toString())).toString());
    }

    /** The private messages of key with a mid above mid, as frame texts. */
    public static List<String> storedAfter(String key, long mid) {
        List<String> out = new ArrayList<>();
        for (JSONObject frame : STORED.getOrDefault(key, new ArrayList<>())) {
            if (frame.optLong("mid") > mid) {
                out.add(frame.toString());
            }
        }
        return out;
    }

    public static boolean isSubscribed(String key) {
        return !SUBSCRIBERS.getOrDefault(key, new ArrayList<>()).isEmpty();
    }

    public static int heartbeats(String key) {
        AtomicInteger n = HEARTBEATS.get(key);
        return n == null ? 0 : n.get();
    }

    /** Drops every connection of key, as a server restart would. */
    public static void disconnect(String key) {
        List<Connection> list = SUBSCRIBERS.remove(key);
        if (list != null) {
            for (Connection c : list) {
                c.close();
            }
        }
    }

    private static void acceptLoop() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            try {
                Socket socket = s.accept();
                Thread t = new Thread(() -> new Connection(socket).serve(), "PushHostConnection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static final class Connection {
        private final Socket socket;
        private OutputStream out;
        private String key;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                List<String> command = readCommand(in);
                if (command.size() != 3 || !"sub".equals(command.get(0))) {
                    send("-ERR expected: sub key heartbeat\r\n");
                    return;
                }
                key = command.get(1);
                int heartbeat = Integer.parseInt(command.get(2));
                // No heartbeat for two periods ends the connection.
                socket.setSoTimeout(heartbeat * 2000 + 10000);
                SUBSCRIBERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(this);
                send("+h\r\n");
                int c;
                while ((c = in.read()) >= 0) {
                    if (c == 'h') {
                        HEARTBEATS.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
                        send("+h\r\n");
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the client went away
            } finally {
                if (key != null) {
                    List<Connection> list = SUBSCRIBERS.get(key);
                    if (list != null) {
                        list.remove(this);
                    }
                }
                close();
            }
        }

        boolean sendBulk(String text) {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            return send("$" + body.length + "\r\n" + text + "\r\n");
        }

        synchronized boolean send(String text) {
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }

        private static List<String> readCommand(InputStream in) throws IOException {
            String head = readLine(in);
            if (head == null || !head.startsWith("*")) {
                throw new IOException("not a command: " + head);
            }
            int n = Integer.parseInt(head.substring(1));
            List<String> args = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                String len = readLine(in);
                if (len == null || !len.startsWith("$")) {
                    throw new IOException("bad argument: " + len);
                }
                byte[] arg = in.readNBytes(Integer.parseInt(len.substring(1)));
                readLine(in);
                args.add(new String(arg, StandardCharsets.UTF_8));
            }
            return args;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0) {
                if (c == '\n') {
                    String s = line.toString(StandardCharsets.UTF_8);
                    return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
                }
                line.write(c);
            }
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("push stand-in on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }
}
