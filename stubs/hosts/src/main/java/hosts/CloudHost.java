/*
 * Stand-in for the app's cloud: one plain HTTP server on loopback that answers for every host the
 * app's URLs name. The app's own HttpUtil reaches it through the JVM's proxy setting
 * (http.proxyHost / http.proxyPort, which start() sets), so no app code changes for it.
 *
 * Routes are keyed by host and path; the manage API (".../manage/index.php?r=ROUTE") is keyed by
 * host and "r=ROUTE". Each area's routes live in their own class (hosts.AccountRoutes,
 * hosts.DeviceRoutes, ...) with a static register() that start() calls when the class is present.
 * Bodies of the manage API use the app's own encryption (AES/CBC/NoPadding with NUL padding, in
 * Base64), both ways. Uids and session ids are issued and checked here.
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudHost {

    /** One route: returns the reply body, or null for HTTP 404. */
    public interface Route {
        String handle(Call call) throws Exception;
    }

    /** One request as a route sees it. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        /** The body as sent (for the manage API: still encrypted). */
        public final String body;

        Call(String method, String host, String path, Map<String, String> query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The manage API's body, decrypted: a JSON text, or "" when there is none. */
        public String plainBody() {
            return body == null || body.trim().isEmpty() ? "" : decrypt(body);
        }
    }

    private static final String[] ROUTE_CLASSES = {
            "hosts.AccountRoutes", "hosts.CityRoutes", "hosts.DeviceRoutes", "hosts.WeatherRoutes",
            "hosts.PushRoutes", "hosts.ScheduleRoutes", "hosts.CouponRoutes", "hosts.FilterRoutes",
    };

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    /** uid to its current session id. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(10001);

    private static HttpServer server;

    public static synchronized int start() throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        for (String name : ROUTE_CLASSES) {
            try {
                Class.forName(name).getMethod("register").invoke(null);
            } catch (ClassNotFoundException e) {
                // that area has no routes yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", CloudHost::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Adds a route: path is "r=ROUTE" for the manage API, else the URL path (e.g. "/api/forecasts"). */
    public static void route(String host, String path, Route route) {
        ROUTES.put(host + " " + path, route);
    }

    public static String issueUid() {
        return String.valueOf(NEXT_ID.getAndIncrement());
    }

    public static String issueSession(String uid) {
        String sid = Long.toHexString(Double.doubleToLongBits(Math.random())) + NEXT_ID.getAndIncrement();
        SESSIONS.put(uid, sid);
        return sid;
    }

    public static boolean validSession(String uid, String sid) {
        return uid != null && sid != null && sid.equals(SESSIONS.get(uid));
    }

    /** Forgets every session, so later requests carry a refused one. */
    public static void dropSessions() {
        SESSIONS.clear();
    }

    public static String encrypt(String plain) {
        try {
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(data.length + 15) / 16 * 16];
            System.arraycopy(data, 0, padded, 0, data.length);
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String wire) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(wire.trim()));
            int end = plain.length;
            while (end > 0 && plain[end - 1] == 0) {
                end--;
            }
            return new String(plain, 0, end, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw new IllegalArgumentException("not an app body", e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = new byte[16];
        System.arraycopy("YOUR_AES_KEY_PLACEHOLDER_32CHARS".getBytes(StandardCharsets.US_ASCII), 0, key, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"),
                new IvParameterSpec("0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII)));
        return cipher;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        // The app's buildUrl may double the slash ("//1/time/get"); a path is matched without it.
        String path = uri.getRawPath() == null ? "/" : uri.getRawPath().replaceAll("/+", "/");
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String body = readAll(exchange.getRequestBody());
        Route route = path.endsWith("/manage/index.php") && query.containsKey("r")
                ? ROUTES.get(host + " r=" + query.get("r"))
                : ROUTES.get(host + " " + path);
        int status = 200;
        String reply;
        try {
            reply = route == null ? null : route.handle(new Call(exchange.getRequestMethod(), host, path, query, body));
            if (reply == null) {
                status = 404;
                reply = "not found";
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("cloud stand-in on 127.0.0.1:" + start());
    }
}
