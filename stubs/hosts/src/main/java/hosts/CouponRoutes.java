/*
 * Cloud stand-in routes for bonus points and coupons (the manage API on ap.service.example):
 * coupon/getServerTime (its own clock, in seconds), coupon/GetBootTime (each of the uid's devices'
 * running time, in seconds, as a run or test sets it), coupon/GetCoupon (issues a coupon and keeps
 * it for the uid) and coupon/GetUserCoupon (the uid's coupons). Every route wants the uid's current
 * session; a missing or old one, or an unknown coupon type, is answered with ret != 0 and msg.error.
 */
package hosts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponRoutes {

    private static final String HOST = "ap.service.example";
    /** The one coupon type the app asks for: 30 yuan, for 1000 points. */
    private static final int COUPON_TYPE = 1;
    private static final int COUPON_AMOUNT = 30;
    private static final int COUPON_POINTS = 1000;

    /** uid to its devices' running time: did to seconds. */
    private static final Map<String, Map<String, Long>> BOOT_TIME = new ConcurrentHashMap<>();
    /** uid to its coupons {code, amount, status, used_time}, oldest first. */
    private static final Map<String, List<JSONObject>> COUPONS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_SERIAL = new AtomicLong(1);

    public static void register() {
        CloudHost.route(HOST, "r=coupon/getServerTime", call -> {
            JSONObject body = new JSONObject(call.plainBody());
            if (!session(body)) {
                return refuse(2, "invalid session");
            }
            return reply(new JSONObject().put("server_time", now()));
        });
        CloudHost.route(HOST, "r=coupon/GetBootTime", call -> {
            JSONObject body = new JSONObject(call.plainBody());
            if (!session(body)) {
                return refuse(2, "invalid session");
            }
            JSONArray devices = new JSONArray();
            Map<String, Long> times = BOOT_TIME.get(body.optString("uid"));
            if (times != null) {
                for (Map.Entry<String, Long> entry : times.entrySet()) {
                    devices.put(new JSONObject().put("did", entry.getKey()).put("boot_time", entry.getValue()));
                }
            }
            return reply(new JSONObject().put("server_time", now()).put("data", devices));
        });
        CloudHost.route(HOST, "r=coupon/GetCoupon", call -> {
            JSONObject body = new JSONObject(call.plainBody());
            if (!session(body)) {
                return refuse(2, "invalid session");
            }
            if (body.optInt("type") != COUPON_TYPE) {
                return refuse(3, "unknown coupon type");
            }
            String uid = body.optString("uid");
            String code = String.format("AP%s%06d", uid, NEXT_SERIAL.getAndIncrement());
            JSONObject coupon = new JSONObject().put("code", code).put("amount", COUPON_AMOUNT)
                    .put("status", 0).put("used_time", 0);
            List<JSONObject> coupons = COUPONS.computeIfAbsent(uid, k -> new ArrayList<>());
            synchronized (coupons) {
                coupons.add(coupon);
            }
            return reply(new JSONObject().put("amount", COUPON_AMOUNT).put("points", COUPON_POINTS).put("code", code));
        });
        CloudHost.route(HOST, "r=coupon/GetUserCoupon", call -> {
            JSONObject body = new JSONObject(call.plainBody());
            if (!session(body)) {
                return refuse(2, "invalid session");
            }
            JSONArray data = new JSONArray();
            for (JSONObject coupon : coupons(body.optString("uid"))) {
                data.put(coupon);
            }
            return reply(data);
        });
    }

    /** Sets how long (seconds) a device of uid has run, as the next GetBootTime reports it. */
    public static void setBootTime(String uid, String did, long seconds) {
        BOOT_TIME.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(did, seconds);
    }

    /** A copy of the coupons issued to uid. */
    public static List<JSONObject> coupons(String uid) {
        List<JSONObject> coupons = COUPONS.get(uid);
        if (coupons == null) {
            return new ArrayList<>();
        }
        synchronized (coupons) {
            return new ArrayList<>(coupons);
        }
    }

    private static boolean session(JSONObject body) {
        return CloudHost.validSession(body.optString("uid", null), body.optString("sid", null));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String reply(Object data) throws Exception {
        return CloudHost.encrypt(new JSONObject().put("ret", 0).put("data", data).toString());
    }

    private static String refuse(int ret, String error) throws Exception {
        return CloudHost.encrypt(new JSONObject().put("ret", ret)
                .put("msg", new JSONObject().put("error", error)).toString());
    }

    public static void main(String[] args) throws Exception {
        System.out.println("cloud stand-in with coupon routes on 127.0.0.1:" + CloudHost.start());
    }
}
