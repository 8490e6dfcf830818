/*
 * Cloud stand-in routes for push: the GoPush web node on push-server.example (the app channel) and
 * push.example (the device channel): /1/time/get, /1/server/get (the push stand-in's address) and
 * /1/msg/get (offline messages kept by PushHost); and the manage API's daily reports:
 * sleepModel/powerRemind and dev/getFilterPercent, answered from the state a run or test sets.
 * register() also starts the push stand-in, whose port /1/server/get names.
 */
package hosts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushRoutes {

    private static final String[] PUSH_HOSTS = {"push-server.example", "push.example"};
    /** uid to its sleep report {out_pm25, filter_percent, on_percent}. */
    private static final Map<String, JSONObject> SLEEP = new ConcurrentHashMap<>();
    /** uid to its devices' filter state [{did, filter_percent, clean_flag}]. */
    private static final Map<String, JSONArray> FILTERS = new ConcurrentHashMap<>();

    public static void register() throws Exception {
        PushHost.start();
        for (String host : PUSH_HOSTS) {
            CloudHost.route(host, "/1/time/get", call -> ok(new JSONObject().put("timeid", PushHost.timeId())));
            CloudHost.route(host, "/1/server/get", call -> {
                String port = System.getProperty("hosts.push.port");
                if (port == null || call.query.get("k") == null) {
                    return new JSONObject().put("ret", 65535).put("msg", "no node").toString();
                }
                return ok(new JSONObject().put("server", "127.0.0.1:" + port));
            });
            CloudHost.route(host, "/1/msg/get", call -> {
                String key = call.query.get("k");
                long mid = parseLong(call.query.get("m"));
                JSONArray msgs = new JSONArray();
                for (String frame : PushHost.storedAfter(key, mid)) {
                    msgs.put(frame);
                }
                return ok(new JSONObject().put("msgs", msgs).put("pmsgs", new JSONArray()));
            });
        }
        CloudHost.route("ap.service.example", "r=sleepModel/powerRemind", call -> {
            String uid = new JSONObject(call.plainBody()).optString("uid");
            return manage(SLEEP.get(uid));
        });
        CloudHost.route("ap.service.example", "r=dev/getFilterPercent", call -> {
            String uid = new JSONObject(call.plainBody()).optString("uid");
            return manage(FILTERS.get(uid));
        });
    }

    /** The sleep report the next powerRemind for uid answers with. */
    public static void setSleepReport(String uid, int outPm25, int filterPercent, int onPercent) throws Exception {
        SLEEP.put(uid, new JSONObject().put("out_pm25", outPm25).put("filter_percent", filterPercent)
                .put("on_percent", onPercent));
    }

    /** Adds or replaces one device's filter state for uid. */
    public static void setFilter(String uid, String did, int filterPercent, int cleanFlag) throws Exception {
        JSONArray devices = FILTERS.computeIfAbsent(uid, k -> new JSONArray());
        synchronized (devices) {
            for (int i = 0; i < devices.length(); i++) {
                if (did.equals(devices.getJSONObject(i).optString("did"))) {
                    devices.remove(i);
                    break;
                }
            }
            devices.put(new JSONObject().put("did", did).put("filter_percent", filterPercent).put("clean_flag", cleanFlag));
        }
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("ret", 0).put("data", data).toString();
    }

    private static String manage(Object data) throws Exception {
        return CloudHost.encrypt(new JSONObject().put("ret", 0).put("data", data == null ? JSONObject.NULL : data).toString());
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void main(String[] args) throws Exception {
        CloudHost.start();
        System.out.println("cloud stand-in with push routes; push on 127.0.0.1:" + System.getProperty("hosts.push.port"));
    }
}
