package com.galbemex.push;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client of a GoPush (gopush-cluster) server. connect() asks the web node at host:port for the comet
 * node of the key (/1/server/get), opens a TCP connection there and subscribes with a Redis-style
 * command "sub key heartbeat". The server answers "+h" to the subscription and to each heartbeat
 * "h" and sends each message as a bulk reply "$len" followed by {"msg", "mid", "gid"}. With
 * offline messages on, the messages stored after mid (private) and pmid (public) are fetched once
 * the subscription stands (/1/msg/get). A client connects once: after close() a new one is built.
 */
public class GoPushClient {

    private static final String TAG = "GoPushCli";
    private static final int CONNECT_TIMEOUT = 10000;

    private final String host;
    private final int port;
    private final String key;
    /** Seconds between heartbeats, also sent to the server in the subscription. */
    final int heartbeatInterval;
    private long mid;
    private long pmid;
    private final boolean offlineMessages;
    volatile PushCallback listener;

    private Socket socket;
    private OutputStream out;
    private Thread heartbeatThread;
    private volatile boolean connected;
    private volatile boolean closed;
    private volatile boolean destroyed;

    public GoPushClient(String host, int port, String key, int heartbeat, long mid, long pmid,
                        PushCallback listener, boolean offlineMessages) {
        this.host = host;
        this.port = port;
        this.key = key;
        this.heartbeatInterval = heartbeat;
        this.mid = mid;
        this.pmid = pmid;
        this.listener = listener != null ? listener : new ClientHolder(this);
        this.offlineMessages = offlineMessages;
    }

    public String getKey() {
        return key;
    }

    /** Connects on a thread of its own when async, else on the calling thread. */
    public void start(boolean async) {
        connect(async);
    }

    public void connect(boolean async) {
        ConnectThread thread = new ConnectThread(this);
        if (async) {
            thread.setDaemon(true);
            thread.start();
        } else {
            thread.run();
        }
    }

    /**
     * Connects, subscribes and reads until the connection ends. Blocks; errors are thrown to the
     * caller (ConnectThread reports them and closes the client).
     */
    public void connect() throws IOException, JSONException {
        if (closed) {
            return;
        }
        String server = getServer();
        int colon = server.lastIndexOf(':');
        Socket s = new Socket();
        synchronized (this) {
            if (closed) {
                return;
            }
            socket = s;
        }
        s.connect(new InetSocketAddress(server.substring(0, colon),
                Integer.parseInt(server.substring(colon + 1))), CONNECT_TIMEOUT);
        // Without a reply for two heartbeats the connection counts as dead.
        s.setSoTimeout(heartbeatInterval * 2000 + CONNECT_TIMEOUT);
        synchronized (this) {
            if (closed) {
                s.close();
                return;
            }
            out = s.getOutputStream();
        }
        String hb = String.valueOf(heartbeatInterval);
        send("*3\r\n$3\r\nsub\r\n$" + utf8(key).length + "\r\n" + key + "\r\n$" + hb.length()
                + "\r\n" + hb + "\r\n");
        read(new BufferedInputStream(s.getInputStream()));
    }

    private void read(InputStream in) throws IOException, JSONException {
        while (!closed) {
            String line = readLine(in);
            if (line == null) {
                throw new IOException("connection closed by the server");
            }
            if (line.startsWith("+")) {
                if (!connected) {
                    onSubscribed();
                }
            } else if (line.startsWith("$")) {
                int length = Integer.parseInt(line.substring(1).trim());
                byte[] body = new byte[length];
                int n = 0;
                while (n < length) {
                    int r = in.read(body, n, length - n);
                    if (r < 0) {
                        throw new IOException("connection closed in a message");
                    }
                    n += r;
                }
                readLine(in);
                onMessage(new PushMessage(new String(body, "UTF-8")));
            } else if (line.startsWith("-")) {
                throw new IOException("GoPush error: " + line.substring(1));
            }
        }
    }

    private void onSubscribed() throws IOException, JSONException {
        synchronized (this) {
            // A heartbeat's reply read after close() opens nothing.
            if (closed) {
                return;
            }
            connected = true;
            Log.i(TAG, "subscribed " + key);
            listener.onOpen();
            heartbeatThread = new Thread(new HeartbeatLoop(this), "GoPushHeartbeat");
            heartbeatThread.setDaemon(true);
            heartbeatThread.start();
        }
        if (offlineMessages) {
            fetchOfflineMessages();
        }
    }

    private void onMessage(PushMessage message) {
        if (message.getType() == 0L) {
            mid = Math.max(mid, message.getMid());
        } else {
            pmid = Math.max(pmid, message.getMid());
        }
        listener.onMessage(message);
    }

    private String getServer() throws IOException, JSONException {
        JSONObject root = new JSONObject(httpGet("/1/server/get?k=" + URLEncoder.encode(key, "UTF-8") + "&p=2"));
        if (root.optInt("ret", -1) != 0) {
            throw new IOException("no GoPush server for " + key + ": " + root);
        }
        return root.getJSONObject("data").getString("server");
    }

    private void fetchOfflineMessages() throws IOException, JSONException {
        JSONObject root = new JSONObject(httpGet("/1/msg/get?k=" + URLEncoder.encode(key, "UTF-8")
                + "&m=" + mid + "&p=" + pmid));
        if (root.optInt("ret", -1) != 0) {
            throw new IOException("offline messages failed: " + root);
        }
        JSONObject data = root.optJSONObject("data");
        ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
        if (data != null) {
            addMessages(messages, data.optJSONArray("msgs"), 0L);
            addMessages(messages, data.optJSONArray("pmsgs"), 1L);
        }
        for (PushMessage message : messages) {
            if (message.getType() == 0L) {
                mid = Math.max(mid, message.getMid());
            } else {
                pmid = Math.max(pmid, message.getMid());
            }
        }
        if (!messages.isEmpty()) {
            listener.onOfflineMessages(messages);
        }
    }

    private static void addMessages(ArrayList<PushMessage> to, JSONArray from, long type) throws JSONException {
        if (from != null) {
            for (int i = 0; i < from.length(); i++) {
                to.add(new PushMessage(from.get(i).toString(), type));
            }
        }
    }

    private String httpGet(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http", host, port, path).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(CONNECT_TIMEOUT);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** A line without its CRLF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                byte[] bytes = line.toByteArray();
                int end = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, end, "UTF-8");
            }
            line.write(c);
        }
        return null;
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes raw text to the server ("h" is a heartbeat); nothing happens while not connected. */
    public void send(String text) {
        OutputStream o;
        synchronized (this) {
            o = out;
        }
        if (o == null || closed) {
            return;
        }
        try {
            synchronized (o) {
                o.write(utf8(text));
                o.flush();
            }
        } catch (IOException e) {
            listener.onError(e, "send failed: " + e.getMessage());
            close();
        }
    }

    /** Sends one heartbeat now, off the calling thread. */
    public void heartbeat() {
        new Thread(new HeartbeatTask(this), "GoPushHeartbeatNow").start();
    }

    public boolean isConnected() {
        return connected && !closed;
    }

    public boolean isClosed() {
        return closed;
    }

    /** True once the client was closed or destroyed: it will not connect again. */
    public boolean isStopped() {
        return closed || destroyed;
    }

    /** Ends the connection and tells the listener once. */
    public void close() {
        Socket s;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            connected = false;
            s = socket;
            socket = null;
            out = null;
            if (heartbeatThread != null) {
                heartbeatThread.interrupt();
                heartbeatThread = null;
            }
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        Log.i(TAG, "closed " + key);
        listener.onClose();
    }

    /** Closes for good without telling the listener, which is dropped. */
    public void destroy() {
        destroyed = true;
        listener = new ClientHolder(this);
        close();
    }
}
