/*
 * Stand-in for the provisioning side of the purifier: what a purifier that is not yet on a network
 * answers while the app puts it on the user's Wi-Fi. Two paths, as the app's code lays them out:
 *  - FTC: it takes the FTC sender's datagrams (UDP, port com.calderio.control.SenderCore.PORT on its
 *    address; the message is in their lengths: 3 sync datagrams, a 2-byte length, the bytes, a
 *    checksum, each byte b as BASE + b bytes; message = key, SSID, password, BSSID as length-prefixed
 *    fields, then the phone's IPv4 address) and, unless silent, acks to the phone's UDP 8091 with the
 *    ACK layout of com.calderio.api.AckPacket (0x00BB, command 29, sequence, length 62; address 16,
 *    MAC 18, version 11, handshake key 16, password flag 1).
 *  - soft-AP: on TCP 8012 it answers command 28 (Wi-Fi credentials: [u16 n][SSID][u16 n][password]
 *    [u16 n][BSSID]) with command 28, sequence 0, its MAC as data.
 * It answers with the identity of the purifier that the LAN search then finds (hosts.PurifierHost:
 * address, MAC, version, key, password flag) and tells that purifier which network it joined, so
 * after provisioning the app finds and connects to it. Runs on the purifier's loopback address;
 * startable in-process (start/stop) and alone (main).
 */
package hosts;

import java.io.IOException;
import java.io.InputStream;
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
import java.util.ArrayList;
import java.util.List;

public class ProvisioningHost {

    public static final int FTC_PORT = 8092;
    public static final int ACK_PORT = 8091;
    public static final int SOFT_AP_PORT = 8012;
    public static final String PRODUCT_KEY = "ig2_air";
    private static final int SYNC = 1000;
    private static final int BASE = 40;

    private final PurifierHost purifier;
    private volatile boolean ftcSilent;

    private DatagramSocket ftcSocket;
    private ServerSocket apServer;
    private final List<Thread> threads = new ArrayList<>();
    private volatile boolean running;

    private String ssid;
    private String password;
    private String bssid;
    private String path;
    private int acks;

    /** The provisioning side of a started purifier stand-in, on its address. */
    public ProvisioningHost(PurifierHost purifier) {
        this.purifier = purifier;
    }

    /** A silent purifier takes FTC frames but never acks, so the app falls back to soft-AP. */
    public ProvisioningHost setFtcSilent(boolean silent) {
        this.ftcSilent = silent;
        return this;
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        InetAddress address = InetAddress.getByName(purifier.getAddress());
        ftcSocket = new DatagramSocket(new InetSocketAddress(address, FTC_PORT));
        apServer = new ServerSocket();
        apServer.setReuseAddress(true);
        apServer.bind(new InetSocketAddress(address, SOFT_AP_PORT));
        running = true;
        spawn("ProvisioningHost-ftc", this::ftcLoop);
        spawn("ProvisioningHost-softap", this::softApLoop);
    }

    public synchronized void stop() {
        running = false;
        if (ftcSocket != null) {
            ftcSocket.close();
        }
        try {
            if (apServer != null) {
                apServer.close();
            }
        } catch (IOException ignored) {
        }
        for (Thread t : threads) {
            t.interrupt();
        }
        threads.clear();
    }

    /** The SSID the last provisioning gave, or null. */
    public synchronized String ssid() {
        return ssid;
    }

    public synchronized String password() {
        return password;
    }

    public synchronized String bssid() {
        return bssid;
    }

    /** "ftc" or "softap": the path of the last provisioning, or null. */
    public synchronized String path() {
        return path;
    }

    /** How many ACKs were sent. */
    public synchronized int acks() {
        return acks;
    }

    private void spawn(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private synchronized void provisioned(String how, String ssid, String password, String bssid) {
        purifier.joinNetwork(ssid, password);
        this.path = how;
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
        notifyAll();
    }

    /** Waits up to timeoutMs for a provisioning; true when one arrived. */
    public synchronized boolean awaitProvisioned(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (path == null && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return path != null;
    }

    // ---- FTC ----

    private void ftcLoop() {
        byte[] buffer = new byte[2048];
        FrameDecoder decoder = new FrameDecoder();
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ftcSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] message = decoder.take(packet.getLength());
            if (message != null) {
                onFtcMessage(message, packet.getAddress());
            }
        }
    }

    /** Rebuilds FTC messages from datagram lengths. */
    static final class FrameDecoder {
        private int syncs;
        private int state; // 0 waiting for sync, 1 length high, 2 length low, 3 bytes, 4 checksum
        private int length;
        private byte[] bytes;
        private int filled;

        byte[] take(int datagramLength) {
            if (datagramLength == SYNC) {
                syncs++;
                if (syncs >= 3) {
                    state = 1;
                }
                return null;
            }
            syncs = 0;
            int value = datagramLength - BASE;
            if (value < 0 || value > 255) {
                state = 0;
                return null;
            }
            switch (state) {
                case 1:
                    length = value << 8;
                    state = 2;
                    return null;
                case 2:
                    length |= value;
                    bytes = new byte[length];
                    filled = 0;
                    state = length == 0 ? 4 : 3;
                    return null;
                case 3:
                    bytes[filled++] = (byte) value;
                    if (filled == length) {
                        state = 4;
                    }
                    return null;
                case 4:
                    state = 0;
                    int sum = 0;
                    for (byte b : bytes) {
                        sum += b & 0xFF;
                    }
                    return (sum & 0xFF) == value ? bytes : null;
                default:
                    return null;
            }
        }
    }

    private void onFtcMessage(byte[] message, InetAddress from) {
        ByteBuffer in = ByteBuffer.wrap(message);
        try {
            String productKey = field(in);
            String ssid = field(in);
            String password = field(in);
            String bssid = field(in);
            byte[] ip = new byte[4];
            in.get(ip);
            if (!PRODUCT_KEY.equals(productKey)) {
                return;
            }
            provisioned("ftc", ssid, password, bssid);
            if (ftcSilent) {
                return;
            }
            InetAddress phone = (ip[0] | ip[1] | ip[2] | ip[3]) == 0 ? from : InetAddress.getByAddress(ip);
            byte[] ack = ack();
            ftcSocket.send(new DatagramPacket(ack, ack.length, phone, ACK_PORT));
            synchronized (this) {
                acks++;
            }
        } catch (Exception e) {
            // a malformed message or a closed socket: nothing to answer
        }
    }

    private static String field(ByteBuffer in) {
        int n = in.get() & 0xFF;
        byte[] b = new byte[n];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private byte[] ack() {
        ByteBuffer out = ByteBuffer.allocate(70).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) 0xBB).putShort((short) 29).putShort((short) 0).putShort((short) 62);
        put(out, purifier.getAddress(), 16);
        put(out, purifier.getMac(), 18);
        put(out, purifier.getVersion(), 11);
        out.put(purifier.getKey(), 0, 16);
        out.put((byte) (purifier.isLocked() ? 1 : 0));
        return out.array();
    }

    private static void put(ByteBuffer out, String text, int length) {
        byte[] field = new byte[length];
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, field, 0, Math.min(length, bytes.length));
        out.put(field);
    }

    // ---- soft-AP ----

    private void softApLoop() {
        while (running) {
            Socket client;
            try {
                client = apServer.accept();
            } catch (IOException e) {
                return;
            }
            spawn("ProvisioningHost-softap-client", () -> serve(client));
        }
    }

    /** One read is one frame, as the app writes them. */
    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while (running && (n = in.read(buffer)) > 0) {
                if (n < 8) {
                    continue;
                }
                ByteBuffer frame = ByteBuffer.wrap(buffer, 0, n).order(ByteOrder.LITTLE_ENDIAN);
                if (frame.getShort(0) != 0xBB) {
                    continue;
                }
                int cmd = frame.getShort(2) & 0x7FFF;
                int length = frame.getShort(6) & 0xFFFF;
                if (cmd != 28 || n < 8 + length) {
                    continue;
                }
                frame.position(8);
                String ssid = lengthPrefixed(frame);
                String password = lengthPrefixed(frame);
                String bssid = frame.position() < 8 + length ? lengthPrefixed(frame) : "";
                provisioned("softap", ssid, password, bssid);
                byte[] data = new byte[18];
                byte[] macBytes = purifier.getMac().getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(macBytes, 0, data, 0, Math.min(17, macBytes.length));
                out.write(frame(28, 0, data));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private static String lengthPrefixed(ByteBuffer in) {
        int n = in.getShort() & 0xFFFF;
        byte[] b = new byte[n];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] frame(int cmd, int seq, byte[] data) {
        ByteBuffer out = ByteBuffer.allocate(10 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) 0xBB).putShort((short) cmd).putShort((short) seq).putShort((short) data.length);
        out.put(data);
        out.putShort((short) 0);
        return out.array();
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        PurifierHost purifier = new PurifierHost(address).start();
        ProvisioningHost host = new ProvisioningHost(purifier);
        host.start();
        System.out.println("purifier " + purifier.getMac() + " and its provisioning side on " + address + ": FTC udp " + FTC_PORT + ", soft-AP tcp "
                + SOFT_AP_PORT + ", acks to udp " + ACK_PORT);
    }
}
