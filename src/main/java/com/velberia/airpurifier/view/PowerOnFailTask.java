package com.velberia.airpurifier.view;

import android.widget.Toast;

import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.toast.ToastHelper;

/**
 * Runs after a power-on request. Power state 1 (working) counts as success; otherwise it shows a toast,
 * refreshes status and reports the failure.
 */
class PowerOnFailTask implements Runnable {
    final DeviceCardLayout owner;

    PowerOnFailTask(DeviceCardLayout layout) {
        this.owner = layout;
    }

    @Override
    public void run() {
        // Re-enabled before the check, whatever the outcome.
        this.owner.headLayout.setPowerEnable(true);
        boolean success = this.owner.device.getPowerState() == 1;
        if (!success) {
            ToastHelper.INSTANCE.makeText(this.owner.context, "\u5f00\u673a\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).showOrCancel();
            this.owner.refreshStatus(null, false);
            LbapReporter.reportAppControlException(this.owner.device.getMac(), 1, 1);
        }
    }
}
