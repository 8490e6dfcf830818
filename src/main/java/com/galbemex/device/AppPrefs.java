package com.galbemex.device;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's preferences, shared by the main and push processes. Each getter and setter pair reads
 * and writes one key; device names are kept under the device id itself.
 */
public class AppPrefs {

    private static final String KEY_UID = "accountPassport";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_DEVICE_PASSWORD = "device_password_";
    private static final String KEY_CITY_CODES = "city_codes";
    private static final String KEY_LOCATION_UPLOADED = "location_upload_success";
    private static final String KEY_LOCATION_TIME = "location_time";
    private static final String KEY_LATITUDE = "location_la";
    private static final String KEY_LONGITUDE = "location_lo";
    private static final String KEY_LAST_REPORT_DATE = "last_report_date";
    private static final String KEY_FIRST_BIND_DONE = "first_bind_done";
    private static final String KEY_OPEN_APP_DATE = "open_app_date";
    private static final String KEY_USE_DEVICE_DATE = "use_device_date";
    private static final String KEY_USABLE_SCORE = "usable_score";
    private static final String KEY_SCORE_DATE = "score_date";
    private static final String KEY_FILTER_RUN_COUNTS = "filter_change_runcounts";

    private static AppPrefs instance;

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_MULTI_PROCESS);
    }

    public static void init(Context context) {
        instance = new AppPrefs(context);
    }

    public static AppPrefs getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * Returns a copy that the caller may change and store back with putStringSet.
     */
    public Set<String> getStringSet(String key) {
        return new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
    }

    public void putStringSet(String key, Set<String> values) {
        prefs.edit().putStringSet(key, new HashSet<String>(values)).commit();
    }

    public String getUid() {
        return prefs.getString(KEY_UID, null);
    }

    public String getSessionId() {
        return prefs.getString(KEY_SESSION_ID, "");
    }

    public void setSessionId(String sessionId) {
        putString(KEY_SESSION_ID, sessionId);
    }

    public String getDeviceName(String did, String defValue) {
        return prefs.getString(did, defValue);
    }

    public void setDeviceName(String did, String name) {
        putString(did, name);
    }

    public void removeDeviceName(String did) {
        prefs.edit().remove(did).commit();
    }

    /**
     * The password a device was locked with, which the device key is made from.
     */
    public String getDeviceKey(String did) {
        return prefs.getString(KEY_DEVICE_PASSWORD + did, null);
    }

    public void saveDevicePassword(String did, String password) {
        putString(KEY_DEVICE_PASSWORD + did, password);
    }

    public void removeDevicePassword(String did) {
        prefs.edit().remove(KEY_DEVICE_PASSWORD + did).commit();
    }

    /**
     * Drops what is kept for an unbound device besides its name.
     */
    public void removeDeviceData(String did) {
        removeDevicePassword(did);
    }

    /**
     * The user's city codes in order, or null when none were ever stored.
     */
    public List getCityCodes() {
        String stored = prefs.getString(KEY_CITY_CODES, null);
        if (stored == null) {
            return null;
        }
        List codes = new ArrayList();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                codes.add(array.getString(i));
            }
        } catch (JSONException e) {
            return null;
        }
        return codes;
    }

    public void setCityCodes(List codes) {
        putString(KEY_CITY_CODES, new JSONArray(codes).toString());
    }

    public boolean isLocationUploaded() {
        return prefs.getBoolean(KEY_LOCATION_UPLOADED, false);
    }

    public void setLocationUploaded(boolean uploaded) {
        putBoolean(KEY_LOCATION_UPLOADED, uploaded);
    }

    public long getLastLocationTime() {
        return prefs.getLong(KEY_LOCATION_TIME, 0);
    }

    public void setLocationTime(long time) {
        prefs.edit().putLong(KEY_LOCATION_TIME, time).commit();
    }

    public void setLatitude(double latitude) {
        putString(KEY_LATITUDE, String.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        putString(KEY_LONGITUDE, String.valueOf(longitude));
    }

    public String getLastReportDate() {
        return prefs.getString(KEY_LAST_REPORT_DATE, "");
    }

    public void setLastReportDate(String date) {
        putString(KEY_LAST_REPORT_DATE, date);
    }

    public boolean isFirstBindDone() {
        return prefs.getBoolean(KEY_FIRST_BIND_DONE, false);
    }

    public void setFirstBindDeviceDone() {
        putBoolean(KEY_FIRST_BIND_DONE, true);
    }

    public String getLastOpenAppDate() {
        return prefs.getString(KEY_OPEN_APP_DATE, "");
    }

    public void setLastOpenAppDate(String date) {
        putString(KEY_OPEN_APP_DATE, date);
    }

    public String getUseDeviceDate() {
        return prefs.getString(KEY_USE_DEVICE_DATE, "");
    }

    public void setLastUseDeviceDate(String date) {
        putString(KEY_USE_DEVICE_DATE, date);
    }

    public void setUsableScore(int score) {
        putInt(KEY_USABLE_SCORE, score);
    }

    public void setScoreDate(String date) {
        putString(KEY_SCORE_DATE, date);
    }

    /**
     * The run count that filter-change reports carry.
     */
    public int getFilterLifeDays() {
        return prefs.getInt(KEY_FILTER_RUN_COUNTS, 0);
    }
}
