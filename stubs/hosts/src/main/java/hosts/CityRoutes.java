/*
 * Cloud stand-in routes for the city provider, weather.provider.example: /api/city/all?version=
 * (the province / city / district tree with each district's code, or an empty tree when the
 * client already holds the current version) and /api/city/locate?lat=&lng=... (the district
 * nearest to the point). Both answer from the data file cloud-data.json. Started through
 * CloudHost (or alone with main).
 */
package hosts;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityRoutes {

    static final String PROVIDER = "weather.provider.example";
    /** How far (in degrees) a point may lie from the nearest district and still be located. */
    private static final double MAX_DISTANCE = 3;

    public static void register() throws Exception {
        JSONObject data = load();
        String version = data.getString("cityVersion");
        JSONObject cities = data.getJSONObject("cities");
        CloudHost.route(PROVIDER, "/api/city/all", call -> {
            JSONObject tree = new JSONObject();
            if (!version.equals(call.query.get("version"))) {
                forEachDistrict(cities, (p, c, d, district) -> child(child(tree, p), c)
                        .put(d, new JSONObject().put("cc", district.getString("cc"))));
            }
            return new JSONObject().put("errno", 0).put("version", version).put("data", tree).toString();
        });
        CloudHost.route(PROVIDER, "/api/city/locate", call -> {
            double lat, lng;
            try {
                lat = Double.parseDouble(call.query.get("lat"));
                lng = Double.parseDouble(call.query.get("lng"));
            } catch (RuntimeException e) {
                return new JSONObject().put("errno", 1).put("error", "bad lat or lng").toString();
            }
            JSONObject[] best = {null};
            double[] bestDistance = {MAX_DISTANCE * MAX_DISTANCE};
            forEachDistrict(cities, (p, c, d, district) -> {
                double dy = district.getDouble("lat") - lat, dx = district.getDouble("lng") - lng;
                if (dx * dx + dy * dy <= bestDistance[0]) {
                    bestDistance[0] = dx * dx + dy * dy;
                    best[0] = new JSONObject().put("g", p).put("c", c).put("x", d).put("cc", district.getString("cc"));
                }
            });
            JSONArray found = new JSONArray();
            if (best[0] != null) {
                found.put(best[0]);
            }
            return new JSONObject().put("errno", 0).put("data", found).toString();
        });
    }

    interface DistrictVisitor {
        void visit(String province, String city, String district, JSONObject entry) throws Exception;
    }

    static void forEachDistrict(JSONObject cities, DistrictVisitor visitor) throws Exception {
        for (Iterator<String> p = cities.keys(); p.hasNext(); ) {
            String province = p.next();
            JSONObject provinceCities = cities.getJSONObject(province);
            for (Iterator<String> c = provinceCities.keys(); c.hasNext(); ) {
                String city = c.next();
                JSONObject districts = provinceCities.getJSONObject(city);
                for (Iterator<String> d = districts.keys(); d.hasNext(); ) {
                    String district = d.next();
                    visitor.visit(province, city, district, districts.getJSONObject(district));
                }
            }
        }
    }

    private static JSONObject child(JSONObject parent, String key) throws Exception {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            parent.put(key, child);
        }
        return child;
    }

    static JSONObject load() throws Exception {
        try (InputStream in = CityRoutes.class.getResourceAsStream("/cloud-data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("cloud stand-in (city provider) on 127.0.0.1:" + CloudHost.start());
    }
}
