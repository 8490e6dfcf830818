/*
 * Cloud stand-in routes for the account, the app upgrade and crash reports:
 * ap.service.example manage API login/getUid (GET, no body: a new uid) and login/getSid
 * ({uid, token, product_type, sw_version}: a session id for a uid this stand-in issued);
 * ap.updates.example /upgrade/index.php (the release a run or test has published, compared with
 * current_version; type 0 says the version is current) and the apk file its data.url names;
 * crash.upload.example /common_dump.php (keeps each upload). Started through CloudHost (or alone
 * with main).
 */
package hosts;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class AccountRoutes {

    static final String MANAGE = "ap.service.example";
    static final String UPDATES = "ap.updates.example";

    /** Uids this stand-in has issued; getSid refuses any other. */
    private static final Set<String> UIDS = ConcurrentHashMap.newKeySet();
    /** Crash uploads as received: "type\nbody". */
    private static final List<String> CRASHES = new CopyOnWriteArrayList<>();

    /** The published release: older clients are offered it with this type; "0" means none yet. */
    private static volatile String releaseVersion = "0";
    private static volatile int releaseType = 0;
    private static volatile String releaseDesc = "";
    private static volatile String apk = "";

    /** Issues a uid, as login/getUid does; also for a run's returning user. */
    public static String newAccount() {
        String uid = CloudHost.issueUid();
        UIDS.add(uid);
        return uid;
    }

    public static void register() {
        CloudHost.route(MANAGE, "r=login/getUid", call ->
                CloudHost.encrypt(new JSONObject().put("ret", 0).put("data", newAccount()).toString()));
        CloudHost.route(MANAGE, "r=login/getSid", call -> {
            JSONObject req = new JSONObject(call.plainBody().isEmpty() ? "{}" : call.plainBody());
            String uid = req.optString("uid");
            JSONObject reply;
            // The token (the device id, enciphered) may be absent: devices without telephony have none.
            if (uid.isEmpty() || req.optString("product_type").isEmpty()) {
                reply = error(1, "missing uid or product_type");
            } else if (!UIDS.contains(uid)) {
                reply = error(2, "unknown uid");
            } else {
                reply = new JSONObject().put("ret", 0).put("data", CloudHost.issueSession(uid));
            }
            return CloudHost.encrypt(reply.toString());
        });
        CloudHost.route(UPDATES, "/upgrade/index.php", call -> {
            String current = call.query.get("current_version");
            if (current == null || current.isEmpty() || call.query.get("system_type") == null) {
                return error(1, "missing current_version or system_type").toString();
            }
            String version = releaseVersion;
            int type = compareVersions(current, version) < 0 ? releaseType : 0;
            JSONObject data = new JSONObject().put("type", type).put("version", version)
                    .put("desc", type == 0 ? "当前已是最新版本" : releaseDesc)
                    .put("url", "http://" + UPDATES + "/upgrade/apk/airpurifier-" + version + ".apk")
                    .put("md5", md5(apk));
            return new JSONObject().put("ret", 0).put("data", data).toString();
        });
        CloudHost.route("crash.upload.example", "/common_dump.php", call -> {
            CRASHES.add(call.query.get("type") + "\n" + call.body);
            return new JSONObject().put("ret", 0).toString();
        });
    }

    /**
     * Publishes a release: clients older than version are offered it with updateType (1 optional,
     * 2 recommended, 3 required), and its apk is served at the url the answer names.
     */
    public static synchronized void publish(String version, int updateType, String desc) {
        String file = buildApk(version);
        apk = file;
        releaseDesc = desc;
        releaseType = updateType;
        releaseVersion = version;
        CloudHost.route(UPDATES, "/upgrade/apk/airpurifier-" + version + ".apk", call -> file);
    }

    public static List<String> crashUploads() {
        return CRASHES;
    }

    static JSONObject error(int ret, String message) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", new JSONObject().put("error", message).put("code", ret));
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? number(pa[i]) : 0, y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String md5(String text) throws Exception {
        byte[] sum = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1));
        return String.format("%032x", new BigInteger(1, sum));
    }

    /**
     * A small apk (a zip holding a manifest text) whose bytes are all below 0x80, so that
     * CloudHost's text replies carry it unchanged: the entry is padded until every byte is.
     */
    static String buildApk(String version) {
        try {
            for (int pad = 0; ; pad++) {
                byte[] content = ("release " + version + "\n" + "#".repeat(pad)).getBytes(StandardCharsets.US_ASCII);
                CRC32 crc = new CRC32();
                crc.update(content);
                ZipEntry entry = new ZipEntry("AndroidManifest.xml");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(content.length);
                entry.setCrc(crc.getValue());
                entry.setTime(315532800000L + 86400000L);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(entry);
                    zip.write(content);
                    zip.closeEntry();
                }
                byte[] bytes = out.toByteArray();
                boolean ascii = true;
                for (byte b : bytes) {
                    ascii &= b >= 0;
                }
                if (ascii) {
                    return new String(bytes, StandardCharsets.ISO_8859_1);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        publish(args.length > 0 ? args[0] : "9.9", args.length > 1 ? Integer.parseInt(args[1]) : 2, "stand-in release");
        System.out.println("cloud stand-in (account, upgrade, crash) on 127.0.0.1:" + CloudHost.start());
    }
}
