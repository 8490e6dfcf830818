/*
 * The cloud stand-in's device routes: each account's bound devices (uid to did), kept here.
 *   ap.service.example r=userDev/addDev {uid,did,sid,check_password,pwd?,name?}: binds (or updates)
 *     a device; with check_password a wrong password of a locked purifier is refused.
 *   ap.service.example r=userDev/delDev {uid,sid,did}: unbinds.
 *   service.example r=userDev/getDev {uid,sid}: the bound devices with name, password key,
 *     version, status (Base64 of the 20 status bytes, the offline bit set while the purifier is not
 *     reached), filter type, wash count and need_clean. need_clean is 1 for a washable filter
 *     (type 3) with washes left (fewer than 16, as 水洗滤网可以清洗16次) that has worn a wash
 *     interval, 100/16 = 6 points of the purifier's filter percent, since its last change (100%)
 *     or its last wash record (washed).
 *   service.example r=index/send {uid,did,sid,message}: passes an inner command (Base64) to the
 *     purifier stand-in with that MAC; msg.code 2 when the binding's password is not the
 *     purifier's, 3 when the purifier is not reached.
 *   service.example r=userDev/resetFilter {uid,sid,did,filter_type,is_new}: records a filter change
 *     (a washable filter washed again counts one more wash; anything else starts at 0).
 *   washed(uid, did): the wash guide's record (FilterRoutes) counts one more wash, and the wear
 *     is measured from the filter percent at that wash.
 * Errors: ret != 0 with msg {error, code}.
 */
package hosts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceRoutes {

    private static final class Bound {
        String name = "";
        String pwd = "";
        int filterType = 1;
        int washed;
        int washedAt = 100; // the filter percent at the last change or wash
    }

    /** uid to its bound devices by did, in binding order. */
    private static final Map<String, Map<String, Bound>> BOUND = new ConcurrentHashMap<>();

    public static void register() {
        CloudHost.route("ap.service.example", "r=userDev/addDev", DeviceRoutes::addDev);
        CloudHost.route("ap.service.example", "r=userDev/delDev", DeviceRoutes::delDev);
        CloudHost.route("service.example", "r=userDev/getDev", DeviceRoutes::getDev);
        CloudHost.route("service.example", "r=index/send", DeviceRoutes::send);
        CloudHost.route("service.example", "r=userDev/resetFilter", DeviceRoutes::resetFilter);
    }

    /** Binds a device to an account, as a run's returning user has it. */
    public static void bind(String uid, String did, String name) {
        synchronized (BOUND) {
            devices(uid).computeIfAbsent(did, k -> new Bound()).name = name;
        }
    }

    /** The dids bound to an account, in binding order. */
    public static List<String> boundDevices(String uid) {
        synchronized (BOUND) {
            return new ArrayList<>(devices(uid).keySet());
        }
    }

    private static Map<String, Bound> devices(String uid) {
        return BOUND.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private static String addDev(CloudHost.Call call) throws Exception {
        JSONObject in = new JSONObject(call.plainBody());
        String uid = in.optString("uid");
        if (!CloudHost.validSession(uid, in.optString("sid"))) {
            return error(1, "invalid session");
        }
        String did = in.optString("did");
        PurifierHost purifier = PurifierHost.byMac(did);
        String pwd = in.optString("pwd", null);
        if (in.optBoolean("check_password") && purifier != null && purifier.isLocked()
                && !purifier.getPassword().equals(pwd)) {
            return error(2, "wrong device password");
        }
        synchronized (BOUND) {
            Bound bound = devices(uid).computeIfAbsent(did, k -> new Bound());
            if (pwd != null) {
                bound.pwd = pwd;
            }
            if (in.has("name")) {
                bound.name = in.getString("name");
            }
        }
        return ok(null);
    }

    private static String delDev(CloudHost.Call call) throws Exception {
        JSONObject in = new JSONObject(call.plainBody());
        String uid = in.optString("uid");
        if (!CloudHost.validSession(uid, in.optString("sid"))) {
            return error(1, "invalid session");
        }
        synchronized (BOUND) {
            if (devices(uid).remove(in.optString("did")) == null) {
                return error(4, "device not bound");
            }
        }
        return ok(null);
    }

    private static String getDev(CloudHost.Call call) throws Exception {
        JSONObject in = new JSONObject(call.plainBody());
        String uid = in.optString("uid");
        if (!CloudHost.validSession(uid, in.optString("sid"))) {
            return error(1, "invalid session");
        }
        JSONArray list = new JSONArray();
        synchronized (BOUND) {
            for (Map.Entry<String, Bound> e : devices(uid).entrySet()) {
                Bound bound = e.getValue();
                PurifierHost purifier = PurifierHost.byMac(e.getKey());
                byte[] status = new byte[20];
                if (purifier != null && purifier.isAnswering()) {
                    status = purifier.status();
                } else {
                    status[1] = (byte) 0x80; // offline
                }
                list.put(new JSONObject()
                        .put("did", e.getKey())
                        .put("name", bound.name)
                        .put("pwd", bound.pwd)
                        .put("version", purifier == null ? "" : purifier.getVersion())
                        .put("status", Base64.getEncoder().encodeToString(status))
                        .put("filter_type", bound.filterType)
                        .put("filter_washed_time", bound.washed)
                        .put("need_clean", purifier != null && bound.filterType == 3 && bound.washed < 16
                                && bound.washedAt - purifier.getFilterPercent() >= 100 / 16 ? 1 : 0));
            }
        }
        return ok(list);
    }

    private static String send(CloudHost.Call call) throws Exception {
        JSONObject in = new JSONObject(call.plainBody());
        String uid = in.optString("uid");
        if (!CloudHost.validSession(uid, in.optString("sid"))) {
            return error(1, "invalid session");
        }
        String did = in.optString("did");
        Bound bound;
        synchronized (BOUND) {
            bound = devices(uid).get(did);
        }
        PurifierHost purifier = PurifierHost.byMac(did);
        if (bound == null || purifier != null && purifier.isLocked() && !purifier.getPassword().equals(bound.pwd)) {
            return error(2, "no permission for this device");
        }
        if (purifier == null || !purifier.isAnswering()) {
            return error(3, "device offline");
        }
        if (!purifier.apply(Base64.getMimeDecoder().decode(in.optString("message")))) {
            return error(5, "unknown command");
        }
        return ok(null);
    }

    private static String resetFilter(CloudHost.Call call) throws Exception {
        JSONObject in = new JSONObject(call.plainBody());
        String uid = in.optString("uid");
        if (!CloudHost.validSession(uid, in.optString("sid"))) {
            return error(1, "invalid session");
        }
        Bound bound;
        synchronized (BOUND) {
            bound = devices(uid).get(in.optString("did"));
            if (bound == null) {
                return error(4, "device not bound");
            }
            int type = in.optInt("filter_type", bound.filterType);
            bound.washed = type == 3 && bound.filterType == 3 && !in.optBoolean("is_new") ? bound.washed + 1 : 0;
            bound.filterType = type;
            bound.washedAt = 100;
        }
        return ok(new JSONObject().put("filter_type", bound.filterType).put("filter_washed_time", bound.washed));
    }

    /** The wash guide's record for a bound device: one more wash, its wear measured from now. */
    static void washed(String uid, String did) {
        PurifierHost purifier = PurifierHost.byMac(did);
        synchronized (BOUND) {
            Bound bound = devices(uid).get(did);
            if (bound != null && purifier != null) {
                bound.washed++;
                bound.washedAt = purifier.getFilterPercent();
            }
        }
    }

    private static String ok(Object data) throws Exception {
        JSONObject out = new JSONObject().put("ret", 0);
        if (data != null) {
            out.put("data", data);
        }
        return CloudHost.encrypt(out.toString());
    }

    private static String error(int code, String message) throws Exception {
        return CloudHost.encrypt(new JSONObject().put("ret", code)
                .put("msg", new JSONObject().put("error", message).put("code", code)).toString());
    }
}
