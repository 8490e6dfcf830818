/*
 * Reports whether the app's own process is ranked background by the activity manager, using the
 * application that BaseApplication.onCreate stores in instance.
 */
package com.xxx.framework;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForegroundChecker
{
    public static BaseApplication instance;

    public static boolean isInBackground() {

        // Before onCreate sets instance, the app counts as background.
        if (instance == null)
            return true;

        ActivityManager am = (ActivityManager)instance.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> listInfo = am.getRunningAppProcesses();
        if(listInfo != null)
        {
            for (ActivityManager.RunningAppProcessInfo aListInfo : listInfo) {
                if (aListInfo.processName.equals(instance.getPackageName())) {
                    return aListInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
            }
            // If no process name matches, or the list is null, the app counts as foreground.
            return false;
        }
        else
            return false;
    }
}
