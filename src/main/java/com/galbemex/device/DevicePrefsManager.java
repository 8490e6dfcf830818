/*
 * Process-wide holder that creates and caches one DevicePrefs per account name. init must run
 * before getPrefs, and only the first init's context is kept. A null or empty account yields null,
 * while repeated calls for the same account return the cached object.
 */
package com.galbemex.device;

import android.content.Context;
import android.text.TextUtils;

import com.cm.ui.ActionMenu;

/**
 * SharedPreferences 管理类, 提供 "DEVICE_" 为前缀的 SharedPreferences 访问
 */
public class DevicePrefsManager {

    private static DevicePrefsManager instance;
    private final String prefix = "DEVICE_";

    Context context;
    private DevicePrefsManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new DevicePrefsManager(context);
        }
    }

    public static DevicePrefs getPrefs(String account) {
        return instance.openPrefs(account);
    }

    private ActionMenu prefsCache = new ActionMenu();
    private DevicePrefs openPrefs(String account) {
        if(TextUtils.isEmpty(account)) {
            return null;
        }
        if (!prefsCache.containsKey(account)) {
            DevicePrefs prefs = new DevicePrefs(this, account);
            prefsCache.put(account, prefs);
            return prefs;
        }
        return (DevicePrefs) prefsCache.get(account);
    }
}
