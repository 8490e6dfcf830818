/*
 * Keeps app-wide flags and version codes in the private "appinfo_config" preferences file, behind
 * one lazily created singleton whose creation is synchronized.
 */
package com.velberia.airpurifier.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInfoConfig
{
    private static AppInfoConfig instance;

    private final SharedPreferences prefs;

    private AppInfoConfig(Context context)
    {
        // The application context is used, so the singleton never holds an activity even when the
        // caller passes one.
        prefs = context.getApplicationContext().getSharedPreferences("appinfo_config", Context.MODE_PRIVATE);
    }

    public synchronized static AppInfoConfig getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppInfoConfig(context.getApplicationContext());
        }
        return instance;
    }

    public int getThisVersionCode(int defaultValue)
    {
        return prefs.getInt("this_version_code", defaultValue);
    }

    public void setThisVersionCode(int versionCode)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("this_version_code", versionCode);
        // commit writes synchronously and returns only after the value is stored, unlike the apply
        // used for the settings flag.
        editor.commit();
    }

    public void setLastVersionCode(int versionCode)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_version_code", versionCode);
        editor.commit();
    }


    public void markSpecialSettingsShown()
    {
        prefs.edit().putBoolean("show_special_system_settings", true).apply();
    }

    public boolean isSpecialSettingsShown()
    {
        // Defaults to false until markSpecialSettingsShown has run once.
        return prefs.getBoolean("show_special_system_settings", false);
    }

}
