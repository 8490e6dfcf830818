/*
 * Cloud stand-in routes for power schedules (the manage API on ap.service.example): r=switch (add),
 * r=switch/GetInfo (a device's list), r=switch/up (change) and r=switch/del (delete). It keeps each
 * device's schedules {id, did, status, hour, weekday}, with ids it issues itself; an unknown id is
 * answered with ret 1 and msg.error, which the app shows as a failed change or delete.
 */
package hosts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleRoutes {

    private static final String HOST = "ap.service.example";
    /** did to its schedules, in the order they were added. */
    private static final Map<String, List<JSONObject>> SCHEDULES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static void register() {
        CloudHost.route(HOST, "r=switch", call -> {
            JSONObject body = new JSONObject(call.plainBody());
            String did = body.getString("did");
            JSONObject item = new JSONObject().put("id", NEXT_ID.getAndIncrement()).put("did", did);
            copyFields(body, item);
            List<JSONObject> list = SCHEDULES.computeIfAbsent(did, k -> new ArrayList<>());
            synchronized (list) {
                list.add(item);
            }
            return reply(0, null, null);
        });
        CloudHost.route(HOST, "r=switch/GetInfo", call -> {
            JSONObject body = new JSONObject(call.plainBody());
            JSONArray data = new JSONArray();
            for (JSONObject item : schedules(body.optString("did"))) {
                data.put(item);
            }
            return reply(0, data, null);
        });
        CloudHost.route(HOST, "r=switch/up", call -> {
            JSONObject body = new JSONObject(call.plainBody());
            JSONObject item = find(body.optInt("id", -1));
            if (item == null) {
                return reply(1, null, "no such schedule");
            }
            synchronized (item) {
                copyFields(body, item);
            }
            return reply(0, null, null);
        });
        CloudHost.route(HOST, "r=switch/del", call -> {
            int id = new JSONObject(call.plainBody()).optInt("id", -1);
            for (List<JSONObject> list : SCHEDULES.values()) {
                synchronized (list) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).optInt("id") == id) {
                            list.remove(i);
                            return reply(0, null, null);
                        }
                    }
                }
            }
            return reply(1, null, "no such schedule");
        });
    }

    /** A copy of the schedules the stand-in keeps for did (empty when it has none). */
    public static List<JSONObject> schedules(String did) {
        List<JSONObject> list = SCHEDULES.get(did);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Forgets every device's schedules. */
    public static void clear() {
        SCHEDULES.clear();
    }

    private static JSONObject find(int id) {
        for (JSONObject item : allSchedules()) {
            if (item.optInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    private static List<JSONObject> allSchedules() {
        List<JSONObject> all = new ArrayList<>();
        for (String did : SCHEDULES.keySet()) {
            all.addAll(schedules(did));
        }
        return all;
    }

    /** status, hour and weekday are kept as the text the app sends and reads back. */
    private static void copyFields(JSONObject from, JSONObject to) throws Exception {
        to.put("status", from.getString("status"));
        to.put("hour", from.getString("hour"));
        to.put("weekday", from.getString("weekday"));
    }

    private static String reply(int ret, Object data, String error) throws Exception {
        JSONObject json = new JSONObject().put("ret", ret);
        if (data != null) {
            json.put("data", data);
        }
        if (error != null) {
            json.put("msg", new JSONObject().put("error", error));
        }
        return CloudHost.encrypt(json.toString());
    }

    public static void main(String[] args) throws Exception {
        System.out.println("cloud stand-in with schedule routes on 127.0.0.1:" + CloudHost.start());
    }
}
