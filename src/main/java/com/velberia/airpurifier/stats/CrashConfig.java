/*
 * Supplies the crash reporter's settings: fixed upload endpoints and product id, a dump directory,
 * reporting switched on for every crash, and a shared-preferences store.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm.base.app.AppContext;
import com.cm.base.crash.CrashReportConfig;
import com.velberia.airpurifier.util.AppEnvironment;

public class CrashConfig implements CrashReportConfig {

    private Context context;
    private SharedPreferences pref = null;

    public CrashConfig(Context context) {
        this.context = context;
    }

    @Override
    public String getDumpUploadUrl() {
        return "http://crash.upload.example/common_dump.php?app_name=galbemex&lang=cn&type=dump";
    }

    @Override
    public String getExtraUploadUrl() {
        return "";
    }

    @Override
    public String getAnrUploadUrl() {
        return "http://crash.upload.example/common_dump.php?app_name=galbemex&lang=cn&type=anr";
    }

    @Override
    public String getProductId() {
        return "7";
    }

    @Override
    public String getDumpDirectory() {
        // Falls back to the app's internal files directory when no external directory path is
        // available.
        String path = AppEnvironment.getExternalDirPath(context);
        if (path == null) {
            return AppContext.getContext().getFilesDir().getAbsolutePath();
        } else {
            return path;
        }
    }

    @Override
    public String getVersionName() {
        return AppContext.getVersionName();
    }

    @Override
    public String getExtraInfo() {
        return "";
    }

    @Override
    public boolean isReportEnabled() {
        return true;
    }

    @Override
    public boolean shouldReport(Context context, String title, String msg) {
        return true;
    }

    @Override
    public SharedPreferences getPreferences() {

        // Created on the first call and reused afterwards; MODE_MULTI_PROCESS lets other processes
        // of the app share the same store.
        if (pref == null) {
            pref = AppContext.getContext().getSharedPreferences("com.cm.base.crash", Context.MODE_MULTI_PROCESS);
        }

        return pref;
    }

}
