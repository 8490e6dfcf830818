/*
 * Resolves a latitude and longitude to a city through the weather service and caches the result in
 * AppPrefs. getUrl puts the coordinates, device locale and time zone into the query of a GET.
 * onResponse takes the first city in the data array and stores its fields, the coordinates and the
 * lookup time. It then sends signal 10018 carrying the city code that was stored before. A
 * non-zero errno, an empty array or a failed request only logs and sends no signal.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;
import android.os.Bundle;

import com.galbemex.device.AppPrefs;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.util.Logger;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocateCityTask extends HttpTask {
    private double latitude;
    private double longitude;

    public LocateCityTask(Context context, double latitude, double longitude) {
        super(context);

        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected String getUrl() {
        StringBuilder sb = new StringBuilder("http://weather.provider.example/api/city/locate");
        // For 31.23 and 121.47 on a zh_CN device in Asia/Shanghai, the query begins
        // ?lat=31.23&lng=121.47&locale=ZH_CN&tz=Asia/Shanghai.
        sb.append("?lat=").append(Double.toString(latitude)).append("&lng=").append(Double.toString(longitude))
        .append("&locale=").append(Locale.getDefault().toString().toUpperCase())
        .append("&tz=").append(TimeZone.getDefault().getID())
        .append("&f=").append("YOUR_APP_ID")
        .append("&lang=").append("zh_CN");

        return sb.toString();
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getRequestData() {
        return null;
    }

    @Override
    protected void onResponse(String response) throws JSONException {
        Logger.logInfo(getClass(), "dev ------------------------" + response);

        JSONObject res = new JSONObject(response);

        int ret = Integer.parseInt(res.getString("errno"));
        if (ret != 0) {
            Logger.logInfo(getClass(), "Get City code failed");
        } else {
            JSONArray array = res.getJSONArray("data");

            if (array.length() > 0) {
                // Only the first entry is used when the server returns several cities.
                JSONObject city = array.getJSONObject(0);
                AppPrefs.getInstance().putString("location_g", city.getString("g"));
                AppPrefs.getInstance().putString("location_c", city.getString("c"));
                AppPrefs.getInstance().putString("location_x", city.getString("x"));
                // The lookup time is stored as wall-clock milliseconds at the moment the reply is
                // processed.
                AppPrefs.getInstance().setLocationTime(System.currentTimeMillis());

                String newcitycode = city.getString("cc");
                // The old code is read before being overwritten so the signal can carry it; "" is
                // the default when none was stored.
                String oldcitycode = AppPrefs.getInstance().getString("location_cc", "");
                AppPrefs.getInstance().putString("location_cc", newcitycode);

                AppPrefs.getInstance().setLatitude(latitude);
                AppPrefs.getInstance().setLongitude(longitude);

                Bundle bundle = new Bundle();
                bundle.putString("oldcitycode", oldcitycode);
                // The bundle holds only the previous code; the new code is in location_cc, written
                // just above.
                this.sendSignal(SignalFactory.create(10018, this.getClass()
                        .getName(), bundle));
            } else {
                Logger.logInfo(getClass(), "No city info get ");
            }
        }
    }

    @Override
    protected boolean handleError(Exception e) {
        // Returns true without logging or signalling, so no 10018 signal follows a failed request.
        return true;
    }

}
