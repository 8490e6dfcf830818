/*
 * Stand-in for one air purifier on the LAN, on a loopback address it is given (default 127.0.0.1).
 * It answers the UDP device search on port 8090 with its address, MAC, version, handshake key,
 * password flag and status, and serves the TCP control protocol on port 8080: handshake (21),
 * password check (22), password write (24), heartbeat (25), name write and read (26, 27), Wi-Fi
 * credentials (28) and raw inner commands (2) that set power, speed mode, wind level, child lock,
 * sleep light, LED light, display, sound and filter reset. It keeps that state with the readings
 * it was started with and sends it in status frames (3): after the handshake, after each command
 * and once a second. One frame per write, spaced so that each reaches the app as one read.
 *
 * Frames: LE u16 0x00BB, u16 cmd, u16 seq (the result: 0 = OK), u16 length, data, u16 checksum.
 * Inner commands: CB, u16 LE cmd, 00, [value], BC. Status: CB 02 00 00 + 20 bytes.
 *
 * The cloud stand-in finds a started purifier by its MAC (byMac) to list its status and pass on
 * commands sent through the cloud. For Wi-Fi provisioning it exposes its MAC and address, serves
 * the same control protocol on another port (serveOn, e.g. the soft-AP's 8012) and can be told that
 * it joined a network (joinNetwork).
 */
package hosts;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PurifierHost {

    /** The sensor readings and counters a purifier reports besides the state its commands set. */
    public static class Readings {
        public int pm25 = 35;
        public int temperature = 23;
        public int humidity = 45;
        public int tvocLevel = 1;
        public int tvocRatio = 10;
        public int pm1 = 20;
        public int pm10 = 50;
        public int light = 300;
        public int motorTime = 120;
        public int filterTime = 800;
        public int filterPercent = 80;
    }

    public static final int SEARCH_PORT = 8090;
    public static final int CONTROL_PORT = 8080;

    private static final Map<String, PurifierHost> STARTED = new ConcurrentHashMap<>();

    private final String address;
    private final String mac;
    private final byte[] key;
    private final String version = "2016041b105";
    private final Readings readings;

    // state the commands set
    private volatile boolean power = true;
    private volatile int speedMode; // 0 auto, 1 silent, 2 strong, 3 manual
    private volatile int windLevel = 2;
    private volatile boolean childLock;
    private volatile boolean sleepLightOff;
    private volatile boolean ledLight = true;
    private volatile boolean display = true;
    private volatile boolean sound = true;
    private volatile String name = "";
    private volatile String password = "";
    private volatile String joinedSsid;
    private volatile boolean answering = true;
    private volatile long lastHeartbeat;

    private DatagramSocket searchSocket;
    private final List<ServerSocket> controlSockets = new CopyOnWriteArrayList<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService ticker;

    public PurifierHost(String address, Readings readings) {
        this.address = address;
        this.readings = readings;
        byte[] ip = new byte[4];
        try {
            ip = InetAddress.getByName(address).getAddress();
        } catch (IOException e) {
            throw new IllegalArgumentException(address, e);
        }
        this.mac = String.format("AC:CF:23:%02X:%02X:%02X", ip[1] & 0xFF, ip[2] & 0xFF, ip[3] & 0xFF);
        this.key = Arrays.copyOf(("KEY-" + mac).getBytes(StandardCharsets.US_ASCII), 16);
    }

    public PurifierHost(String address) {
        this(address, new Readings());
    }

    public static PurifierHost byMac(String mac) {
        return mac == null ? null : STARTED.get(mac);
    }

    public synchronized PurifierHost start() throws IOException {
        InetAddress ip = InetAddress.getByName(address);
        searchSocket = new DatagramSocket(null);
        searchSocket.setReuseAddress(true);
        searchSocket.bind(new InetSocketAddress(ip, SEARCH_PORT));
        thread("PurifierSearch", this::searchLoop);
        serveOn(CONTROL_PORT);
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "PurifierStatus");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleWithFixedDelay(this::sendStatusToAll, 1, 1, TimeUnit.SECONDS);
        STARTED.put(mac, this);
        return this;
    }

    /** Serves the control protocol on another port of the same address as well. */
    public synchronized void serveOn(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        controlSockets.add(server);
        thread("PurifierControl" + port, () -> acceptLoop(server));
    }

    public synchronized void stop() {
        STARTED.remove(mac);
        if (ticker != null) {
            ticker.shutdownNow();
        }
        if (searchSocket != null) {
            searchSocket.close();
        }
        for (ServerSocket server : controlSockets) {
            closeQuietly(server);
        }
        controlSockets.clear();
        for (Session session : sessions) {
            session.close();
        }
        sessions.clear();
    }

    // ---- what tests, runs and the other stand-ins read or change

    public String getAddress() {
        return address;
    }

    public String getMac() {
        return mac;
    }

    public String getVersion() {
        return version;
    }

    /** The 16-byte key its handshake is encrypted with, as its search reply gives it. */
    public byte[] getKey() {
        return key.clone();
    }

    public boolean isPowerOn() {
        return power;
    }

    public int getSpeedMode() {
        return speedMode;
    }

    public int getWindLevel() {
        return windLevel;
    }

    public boolean isChildLocked() {
        return childLock;
    }

    public boolean isSleepLightOn() {
        return !sleepLightOff;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public boolean isLocked() {
        return !password.isEmpty();
    }

    /** Locks the purifier with a password key, as the app's password write does. */
    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public int getPm25() {
        return readings.pm25;
    }

    public int getFilterPercent() {
        return readings.filterPercent;
    }

    public int getFilterTime() {
        return readings.filterTime;
    }

    public long getLastHeartbeat() {
        return lastHeartbeat;
    }

    /** While false the purifier answers nothing (search, control, status) but keeps its links. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public boolean isAnswering() {
        return answering;
    }

    /** The purifier joined a Wi-Fi network (after provisioning). */
    public void joinNetwork(String ssid, String password) {
        this.joinedSsid = ssid;
    }

    public String getJoinedSsid() {
        return joinedSsid;
    }

    /** The 20 status bytes a status frame carries. */
    public synchronized byte[] status() {
        ByteBuffer b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) windLevel);
        int flags = (speedMode == 0 ? 1 : 0) | (speedMode == 1 ? 2 : 0) | (speedMode == 2 ? 4 : 0)
                | (sleepLightOff ? 8 : 0) | (childLock ? 16 : 0) | (power ? 64 : 0);
        b.put((byte) flags);
        b.putShort((short) readings.pm25);
        b.put((byte) readings.temperature);
        b.put((byte) readings.humidity);
        b.put((byte) readings.tvocLevel);
        b.put((byte) readings.tvocRatio);
        b.putShort((short) readings.pm1);
        b.putShort((short) readings.pm10);
        b.putShort((short) readings.light);
        b.putShort((short) readings.motorTime);
        b.putShort((short) readings.filterTime);
        b.put((byte) readings.filterPercent);
        b.put((byte) ((ledLight ? 1 : 0) | (display ? 2 : 0) | (sound ? 4 : 0) | (speedMode == 3 ? 8 : 0) | 16));
        return b.array();
    }

    /** Applies one inner command (CB cmd 00 [value] BC); false when it is not one. */
    public synchronized boolean apply(byte[] inner) {
        if (inner == null || inner.length < 4 || inner[0] != (byte) 0xCB) {
            return false;
        }
        int cmd = (inner[1] & 0xFF) | (inner[2] & 0xFF) << 8;
        int value = inner.length > 5 ? inner[4] : 0;
        switch (cmd) {
            case 0x08: power = value != 0; break;
            case 0x0C: childLock = value != 0; break;
            case 0x0A: speedMode = 0; break;
            case 0x05: speedMode = 1; break;
            case 0x06: speedMode = 2; break;
            case 0x17: speedMode = 3; break;
            case 0x13: windLevel = value; break;
            case 0x12: sleepLightOff = value != 0; break;
            case 0x14: ledLight = value != 0; break;
            case 0x15: display = value != 0; break;
            case 0x16: sound = value != 0; break;
            case 0x09:
                readings.filterTime = 0;
                readings.filterPercent = 100;
                break;
            case 0x01: case 0x02: case 0x03: case 0x04:
                break;
            default:
                return false;
        }
        sendStatusToAll();
        return true;
    }

    // ---- UDP search

    private void searchLoop() {
        byte[] buf = new byte[256];
        while (!searchSocket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                searchSocket.receive(in);
                if (!answering || in.getLength() < 4 || (buf[2] & 0xFF) != 20 || (buf[0] & 0xFF) != 0xBB) {
                    continue; // the single-byte probe and anything else
                }
                byte[] reply = frame(20, 0, searchData());
                searchSocket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad datagram
            }
        }
    }

    private byte[] searchData() {
        ByteBuffer b = ByteBuffer.allocate(82);
        b.put(Arrays.copyOf(address.getBytes(StandardCharsets.US_ASCII), 16));
        b.put(Arrays.copyOf(mac.getBytes(StandardCharsets.US_ASCII), 18));
        b.put(Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 11));
        b.put(key);
        b.put((byte) (isLocked() ? 1 : 0));
        b.put(status());
        return b.array();
    }

    // ---- TCP control

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Session session = new Session(socket);
                sessions.add(session);
                thread("PurifierSession", session::readLoop);
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void sendStatusToAll() {
        if (!answering) {
            return;
        }
        for (Session session : sessions) {
            if (session.handshaken) {
                session.sendStatus();
            }
        }
    }

    private final class Session {
        final Socket socket;
        final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        volatile boolean handshaken;
        volatile boolean verified;

        Session(Socket socket) {
            this.socket = socket;
            thread("PurifierWriter", this::writeLoop);
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[8];
                while (true) {
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    h.getShort();
                    int cmd = h.getShort() & 0x7FFF;
                    h.getShort();
                    byte[] data = new byte[h.getShort() & 0xFFFF];
                    in.readFully(data);
                    in.readFully(new byte[2]);
                    if (answering) {
                        handle(cmd, data);
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        void handle(int cmd, byte[] data) {
            switch (cmd) {
                case 21: {
                    boolean ok = Arrays.equals(data, encrypt(key));
                    handshaken = ok;
                    send(21, ok ? 0 : 255, new byte[0]);
                    if (ok) {
                        sendStatus();
                    }
                    break;
                }
                case 22: {
                    verified = !isLocked() || password.equals(text(data));
                    send(22, verified ? 0 : 1, new byte[0]);
                    break;
                }
                case 24: {
                    // a locked purifier takes a new password from a verified phone, or its own again
                    boolean ok = verified || !isLocked() || password.equals(text(data));
                    if (ok) {
                        password = text(data);
                        verified = true;
                    }
                    send(24, ok ? 0 : 1, new byte[0]);
                    break;
                }
                case 25:
                    lastHeartbeat = System.currentTimeMillis();
                    break;
                case 26: {
                    boolean ok = verified || !isLocked();
                    if (ok) {
                        name = text(data);
                    }
                    send(26, ok ? 0 : 1, new byte[0]);
                    break;
                }
                case 27:
                    send(27, 0, Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), Math.max(45, name.getBytes(StandardCharsets.UTF_8).length)));
                    break;
                case 28: {
                    ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                    String ssid = field(b);
                    joinNetwork(ssid, field(b));
                    send(28, 0, Arrays.copyOf(mac.getBytes(StandardCharsets.US_ASCII), 17));
                    break;
                }
                case 2:
                    if (verified || !isLocked()) {
                        apply(data);
                    } else {
                        send(52, 254, new byte[0]);
                    }
                    break;
                default:
                    break;
            }
        }

        void sendStatus() {
            byte[] data = new byte[24];
            data[0] = (byte) 0xCB;
            data[1] = 2;
            System.arraycopy(status(), 0, data, 4, 20);
            send(3, 0, data);
        }

        void send(int cmd, int seq, byte[] data) {
            out.add(frame(cmd, seq, data));
        }

        void writeLoop() {
            try {
                OutputStream os = socket.getOutputStream();
                while (!socket.isClosed()) {
                    byte[] f = out.take();
                    os.write(f);
                    os.flush();
                    // the app takes each read as one frame, so frames must not run together
                    Thread.sleep(40);
                }
            } catch (IOException | InterruptedException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            closeQuietly(socket);
        }
    }

    // ---- helpers

    static byte[] frame(int cmd, int seq, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(10 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0xBB).putShort((short) cmd).putShort((short) seq).putShort((short) data.length).put(data);
        int sum = 0;
        for (int i = 0; i < 8 + data.length; i++) {
            sum += b.get(i) & 0xFF;
        }
        b.putShort((short) sum);
        return b.array();
    }

    /** The handshake proof: the key encrypted with AES under an all-zero key. */
    static byte[] encrypt(byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(byte[] data) {
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    private static String field(ByteBuffer b) {
        if (b.remaining() < 2) {
            return null;
        }
        byte[] s = new byte[Math.min(b.getShort() & 0xFFFF, b.remaining())];
        b.get(s);
        return new String(s, StandardCharsets.UTF_8);
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        PurifierHost host = new PurifierHost(address).start();
        System.out.println("purifier stand-in " + host.getMac() + " on " + address + ": UDP "
                + SEARCH_PORT + ", TCP " + CONTROL_PORT);
        Thread.currentThread().join();
    }
}
