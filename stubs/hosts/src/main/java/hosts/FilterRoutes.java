/*
 * Stand-in routes of the cloud's filter-care API (manage API on ap.service.example):
 * r=userDev/resetFilterCleanInfo, which the wash guide's last step sends once the user has washed
 * the filter. It keeps, per device, how many washes were recorded and when the last one was, and
 * passes the wash to the account's device (DeviceRoutes.washed), which clears its need_clean.
 * Registered by CloudHost.start(); main() starts the cloud stand-in with it.
 */
package hosts;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FilterRoutes {

    public static final String HOST = "ap.service.example";

    /** One device's wash record. */
    public static final class CleanRecord {
        public int washes;
        public long lastWashed;
    }

    private static final Map<String, CleanRecord> RECORDS = new ConcurrentHashMap<>();

    public static void register() {
        CloudHost.route(HOST, "r=userDev/resetFilterCleanInfo", FilterRoutes::resetFilterCleanInfo);
    }

    /** The record of a device, or null when none was kept yet. */
    public static CleanRecord record(String did) {
        return RECORDS.get(did);
    }

    public static void clear() {
        RECORDS.clear();
    }

    static String resetFilterCleanInfo(CloudHost.Call call) throws Exception {
        JSONObject request = new JSONObject(call.plainBody());
        String uid = request.optString("uid", null);
        String did = request.optString("did", "");
        JSONObject reply = new JSONObject();
        if (!CloudHost.validSession(uid, request.optString("sid", null))) {
            reply.put("ret", 1);
            reply.put("msg", new JSONObject().put("error", "session expired").put("code", 1));
        } else if (did.isEmpty()) {
            reply.put("ret", 2);
            reply.put("msg", new JSONObject().put("error", "no device").put("code", 3));
        } else {
            CleanRecord record = RECORDS.computeIfAbsent(did, d -> new CleanRecord());
            synchronized (record) {
                record.washes++;
                record.lastWashed = System.currentTimeMillis() / 1000;
            }
            DeviceRoutes.washed(uid, did);
            reply.put("ret", 0);
            reply.put("msg", "ok");
        }
        return CloudHost.encrypt(reply.toString());
    }

    public static void main(String[] args) throws Exception {
        System.out.println("cloud stand-in (with filter routes) on 127.0.0.1:" + CloudHost.start());
    }
}
