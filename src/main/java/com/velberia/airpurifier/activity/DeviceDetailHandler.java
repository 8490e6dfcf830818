/*
 * Maps message codes to refreshes of the detail screen: 1 runs the activity's refresher, 2 and 3
 * refresh the normal and plus speed-mode views, and any other code is ignored.
 */
package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

class DeviceDetailHandler extends Handler {
    final ActivityDeviceDetailNew activity;

    DeviceDetailHandler(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // refresher may still be null, in which case code 1 does nothing.
            if (activity.refresher != null) {
                activity.refresher.refresh();
            }
            break;

        case 2:
            activity.refreshSpeedModeNormal();
            break;

        case 3:
            activity.refreshSpeedModePlus();
            break;

        default:
            break;
        }
    }
}
