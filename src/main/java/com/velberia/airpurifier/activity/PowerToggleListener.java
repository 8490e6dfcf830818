/*
 * Dialog action that only reports a device-deletion event, with first argument 0 and second 2 for
 * an offline device or 1 otherwise.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.view.CustomDialogAction;

class PowerToggleListener implements CustomDialogAction {
    final ActivityDeviceDetailNew activity;

    PowerToggleListener(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void perform() {
        LbapReporter.reportDeleteDevice(0, activity.device.isOffline() ? 2 : 1);
    }
}
