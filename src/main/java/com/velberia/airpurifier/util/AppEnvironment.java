/*
 * Static helpers that read app and device facts from a Context: the package version code, memoized
 * in a static field after the first successful lookup; the default display's width in pixels; and
 * the app's external files directory path when external storage is mounted.
 */
package com.velberia.airpurifier.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

public class AppEnvironment {
    private static String cachedExternalDir = null;
    /**
     * -1 also means "not yet looked up", so a null context or a failed lookup leaves it unset and
     * the next call tries again.
     */
    private static int cachedVersionCode = -1;

    public static int getVersionCode(Context context) {
        if (cachedVersionCode == -1) {
            if (context == null) {
                cachedVersionCode = -1;
            } else {
                // The ComponentName is used only to get the context's package name for the lookup
                // below.
                ComponentName componentName = new ComponentName(context, context.getClass());
                PackageInfo pinfo;
                try {
                    pinfo = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
                    cachedVersionCode = pinfo.versionCode;
                } catch (Exception ex) {
                    cachedVersionCode = -1;
                }
            }
        }
        return cachedVersionCode;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static String getExternalDirPath(Context context) {
        String result = null;

        String sdStatus = Environment.getExternalStorageState();
        // Anything other than exactly MEDIA_MOUNTED, including read-only media, returns null.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            // 使用SD卡
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null) {
                if (!externalDir.exists()) {
                    externalDir.mkdirs();
                }
                // Checked again because mkdirs can fail, and then the result stays null.
                if (externalDir.exists()) {
                    result = externalDir.getAbsolutePath();
                }
            }
        }

        return result;
    }
}
