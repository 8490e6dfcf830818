/*
 * Per-account wrapper over a private SharedPreferences file named "DEVICE_" plus the account name,
 * opened through the owning manager's application context. Each put and remove commits
 * synchronously before returning. Getters return the given default for an absent key, and the rank
 * info string is kept under "rank_info" with null as its default.
 */
package com.galbemex.device;

import android.content.Context;
import android.content.SharedPreferences;

public class DevicePrefs {
    final DevicePrefsManager manager;
    private SharedPreferences prefs;
    public DevicePrefs (DevicePrefsManager manager, String accountName) {
        this.manager = manager;
        prefs = this.manager.context.getApplicationContext().getSharedPreferences("DEVICE_" + accountName, Context.MODE_PRIVATE);
    }

    public void removeKey(String key) {
        prefs.edit().remove(key).commit();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setRankInfo(String rankInfo) {
        putString("rank_info", rankInfo);
    }

    public String getRankInfo() {
        return getString("rank_info",null);
    }
}
