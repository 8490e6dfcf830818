/*
 * Stand-in routes for the weather hosts, registered on hosts.CloudHost: the forecast service
 * (weather.example /api/forecasts?cc=..., plain JSON) and the manage API's weather-side routes
 * (index/setLocation, userDev/getOutdoorPm25, index/weatherLog, sleepModel/getAfterSleepDataAll,
 * encrypted). Weather per city code, the 7-day log and the rank figures that only the real
 * cloud could know (rank, rank percent and level, place, equal city, sleep hours, lifetime total)
 * come from weather-data.json; dates and times are made from the clock at each request. The
 * uploaded locations are kept per uid. The nightly rank lists the purifiers bound to the uid
 * (DeviceRoutes), each running one with its night made from the purifier stand-in's PM2.5 reading
 * and filter percent and the outdoor average of the uid's city (0 before a location is uploaded).
 * An unknown city code gets rc 0 from the forecast service and a ret != 0 with msg.error from the
 * manage API.
 */
package hosts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherRoutes {

    static final String MANAGE_HOST = "ap.service.example";

    /** uid to the city code it last uploaded through index/setLocation. */
    private static final Map<String, String> LOCATIONS = new ConcurrentHashMap<>();
    /** Forecast requests answered, per city code. */
    private static final Map<String, AtomicInteger> FORECAST_REQUESTS = new ConcurrentHashMap<>();

    private static JSONObject data;

    public static void register() {
        CloudHost.route("weather.example", "/api/forecasts", call -> forecasts(call.query.get("cc"), call.query.get("tz")));
        CloudHost.route(MANAGE_HOST, "r=index/setLocation", call -> setLocation(new JSONObject(call.plainBody())));
        CloudHost.route(MANAGE_HOST, "r=userDev/getOutdoorPm25", call -> outdoorPm25(new JSONObject(call.plainBody())));
        CloudHost.route(MANAGE_HOST, "r=index/weatherLog", call -> weatherLog(new JSONObject(call.plainBody())));
        CloudHost.route(MANAGE_HOST, "r=sleepModel/getAfterSleepDataAll", call -> rank(new JSONObject(call.plainBody())));
    }

    /** The city code uid last uploaded, or null. */
    public static String locationOf(String uid) {
        return LOCATIONS.get(uid);
    }

    /** How many forecast requests for cc were answered. */
    public static int forecastRequests(String cc) {
        AtomicInteger count = FORECAST_REQUESTS.get(cc);
        return count == null ? 0 : count.get();
    }

    static synchronized JSONObject data() throws IOException, JSONException {
        if (data == null) {
            try (InputStream in = WeatherRoutes.class.getResourceAsStream("/weather-data.json")) {
                data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return data;
    }

    static JSONObject city(String cc) throws IOException, JSONException {
        return cc == null ? null : data().getJSONObject("cities").optJSONObject(cc);
    }

    static String forecasts(String cc, String tz) throws Exception {
        if (cc != null) {
            FORECAST_REQUESTS.computeIfAbsent(cc, k -> new AtomicInteger()).incrementAndGet();
        }
        JSONObject city = city(cc);
        if (city == null) {
            return new JSONObject().put("rc", 0).put("error", "unknown city code").toString();
        }
        TimeZone zone = tz == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        day.setTimeZone(zone);
        time.setTimeZone(zone);
        Calendar cal = Calendar.getInstance(zone);
        long now = cal.getTimeInMillis();

        JSONArray days = city.getJSONArray("days");
        JSONArray forecast = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = new JSONObject(days.getJSONObject(i).toString());
            d.put("date", day.format(cal.getTime()));
            d.put("d", String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1));
            forecast.put(d);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        JSONArray alerts = new JSONArray();
        JSONArray given = city.getJSONArray("alerts");
        for (int i = 0; i < given.length(); i++) {
            JSONObject a = new JSONObject(given.getJSONObject(i).toString());
            a.put("pt", time.format(now - 3600_000L));
            a.put("et", time.format(now + 12 * 3600_000L));
            alerts.put(a);
        }
        JSONObject reply = new JSONObject();
        reply.put("rc", forecast.length());
        reply.put("forecast", new JSONObject().put(cc, forecast));
        if (alerts.length() > 0) {
            reply.put("alert_list", new JSONObject().put(cc, alerts));
        }
        reply.put("aqi", new JSONObject().put(cc, city.getJSONObject("aqi")));
        return reply.toString();
    }

    static String setLocation(JSONObject body) throws Exception {
        String uid = body.optString("uid");
        String location = body.optString("location");
        if (uid.isEmpty() || location.isEmpty()) {
            return CloudHost.encrypt(new JSONObject().put("ret", 1).put("error", "uid and location needed").toString());
        }
        LOCATIONS.put(uid, location);
        return CloudHost.encrypt(new JSONObject().put("ret", 0).toString());
    }

    static String outdoorPm25(JSONObject body) throws Exception {
        if (!CloudHost.validSession(body.optString("uid"), body.optString("sid"))) {
            return error(2, "invalid session");
        }
        JSONObject city = city(body.optString("location"));
        if (city == null) {
            return error(3, "unknown city code");
        }
        // One reading an hour, the newest now.
        JSONArray pm25 = city.getJSONArray("pm25");
        long now = System.currentTimeMillis() / 1000;
        JSONArray samples = new JSONArray();
        for (int i = 0; i < pm25.length(); i++) {
            samples.put(new JSONObject().put("pm25", pm25.getInt(i)).put("tm", now - (pm25.length() - 1 - i) * 3600L));
        }
        return ok(samples);
    }

    static String weatherLog(JSONObject body) throws Exception {
        if (!CloudHost.validSession(body.optString("uid"), body.optString("sid"))) {
            return error(2, "invalid session");
        }
        if (body.optString("did").isEmpty()) {
            return error(3, "no device");
        }
        // The last seven days, oldest first, dated yyyyMMdd.
        JSONArray log = data().getJSONArray("weatherLog");
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -(log.length() - 1));
        JSONArray days = new JSONArray();
        for (int i = 0; i < log.length(); i++) {
            JSONObject d = new JSONObject(log.getJSONObject(i).toString());
            d.put("date", day.format(cal.getTime()));
            days.put(d);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ok(days);
    }

    static String rank(JSONObject body) throws Exception {
        String uid = body.optString("uid");
        if (uid.isEmpty()) {
            return error(1, "no uid");
        }
        // Last night's readings, half an hour apart from 23:00 yesterday.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long start = cal.getTimeInMillis() / 1000;
        JSONObject city = city(locationOf(uid));
        JSONArray ranks = new JSONArray();
        for (String did : DeviceRoutes.boundDevices(uid)) {
            JSONObject entry = new JSONObject().put("did", did);
            PurifierHost purifier = PurifierHost.byMac(did);
            // A purifier no stand-in runs has no night's data.
            if (purifier != null) {
                JSONObject info = new JSONObject(data().getJSONObject("rank").toString());
                int pm25 = purifier.getPm25();
                JSONArray list = new JSONArray();
                for (int j = 0; j <= 2 * info.getInt("stat_time_length"); j++) {
                    list.put(new JSONObject().put("pm25", String.valueOf(pm25)).put("tm", String.valueOf(start + j * 1800L)));
                }
                info.put("indoor_avg_pm25", pm25)
                        .put("outdoor_avg_pm25", city == null ? 0 : average(city.getJSONArray("pm25")))
                        .put("filter_percent", purifier.getFilterPercent())
                        .put("indoor_pm25_list", list);
                entry.put("rank_info", info);
            }
            ranks.put(entry);
        }
        return ok(ranks);
    }

    private static int average(JSONArray values) throws JSONException {
        int sum = 0;
        for (int i = 0; i < values.length(); i++) {
            sum += values.getInt(i);
        }
        return sum / values.length();
    }

    private static String ok(Object data) throws JSONException {
        return CloudHost.encrypt(new JSONObject().put("ret", 0).put("data", data).toString());
    }

    private static String error(int ret, String message) throws JSONException {
        return CloudHost.encrypt(new JSONObject().put("ret", ret).put("msg", new JSONObject().put("error", message)).toString());
    }

    public static void main(String[] args) throws Exception {
        System.out.println("cloud stand-in with weather routes on 127.0.0.1:" + CloudHost.start());
    }
}
