/*
 * Detects, once per process, whether the app is a fresh install or an upgrade. It compares the
 * running version code with the one stored in AppInfoConfig, reports the event and stores the new
 * codes. A stored 0 means there was no earlier run, a higher current code means an upgrade, and
 * equal or lower codes change nothing. The singleton keeps the context from its first creation.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;

import com.cm.config.AppConfig;
import com.cm.base.log.Logger;
import com.velberia.airpurifier.config.AppInfoConfig;
import com.velberia.airpurifier.util.AppEnvironment;

public class UpgradeOptHelper
{
    private static UpgradeOptHelper instance;

    private Context context;

    private static final boolean DEBUG = AppConfig.DEBUG;

    private boolean isUpdate = false, isNewInstall = false;

    /**
     * Empty array used only as the monitor for creating the instance.
     */
    private static byte[] lock = new byte[0];

    // 私有的构造方法
    private UpgradeOptHelper(Context context) {
        this.context = context;
    }

    public static UpgradeOptHelper getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new UpgradeOptHelper(context);
            }
        }
        return instance;
    }

    public void checkUpgrade() {
        // Once a fresh install or an upgrade has been detected, later calls return at once; if
        // neither was found, each call checks again.
        if (isNewInstall || isUpdate) return;

        // 判断版本更新
        AppInfoConfig appInfoConfig = AppInfoConfig.getInstance(context);

        int currentVersionCode = AppEnvironment.getVersionCode(context);
        int lastVersionCode = appInfoConfig.getThisVersionCode(0);
        if (lastVersionCode == 0) {
            try {
                onNewInstall(currentVersionCode);
            } catch (Exception e) {
                if (DEBUG) {
                    Logger.error("UpgradeOptHelper", "onNewInstall", e);
                }
            }
            // The flags and the stored code are updated even when the report throws, so a failed
            // report is not retried.
            isNewInstall = true;
            isUpdate = false;

            appInfoConfig.setThisVersionCode(currentVersionCode);
        } else {
            if (currentVersionCode > lastVersionCode) {
                try {
                    onUpdate(currentVersionCode, lastVersionCode);
                } catch (Exception e) {
                    if (DEBUG) {
                        Logger.error("UpgradeOptHelper", "onUpdate", e);
                    }
                }
                isNewInstall = false;
                isUpdate = true;

                // Example: stored 12 and running 15 reports 12, then keeps 12 as the last code and
                // 15 as this one.
                appInfoConfig.setLastVersionCode(lastVersionCode);
                appInfoConfig.setThisVersionCode(currentVersionCode);
            }
        }

        if (DEBUG) {
            Logger.debug("UpgradeOptHelper", "sIsNewInstall = %s | sIsUpdate = %s", isNewInstall, isUpdate);
        }
    }

    private void onUpdate(int currentVersionCode, int lastVersionCode) {
        LbapReporter.reportInstall(lastVersionCode);
    }

    private void onNewInstall(int currentVersionCode) {
        LbapReporter.reportInstall(0);
    }
}
