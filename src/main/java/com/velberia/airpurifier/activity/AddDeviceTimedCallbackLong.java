/*
 * Handles one add-device step with a 6-second window. onReady records the current uptime, and a
 * later restore event passes that mark to isRecentlyClicked with 6000 ms. A save event reports
 * step 3, sets errorCode to 1 and opens the power-off step.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.os.SystemClock;

import com.velberia.airpurifier.activity.adddevice.ReadyStateListener;
import com.xxx.framework.network.WifiNetworkHelper;

class AddDeviceTimedCallbackLong implements ReadyStateListener {

    final ActivityAddDevice activity;

    /**
     * Uptime in milliseconds of the last onReady call; 0 until onReady first runs.
     */
    private long lastCheckUptime;

    AddDeviceTimedCallbackLong(ActivityAddDevice a) {
        this.activity = a;
        this.lastCheckUptime = 0L;
    }

    @Override
    public void onCreateState(Bundle savedInstanceState) {
        // nothing
    }

    @Override
    public void onSaveState(Bundle outState) {
        activity.reportStep(3);
        activity.errorCode = 1;
        activity.showPowerOffStep();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        activity.reportStep(2);
        if (WifiNetworkHelper.getInstance().isWifiOrEthernet()) {
            // When isRecentlyClicked returns true for the 6000 ms window, the Wi-Fi model dialog
            // and the connect failure are shown. Otherwise errorCode becomes 2 and the flow
            // returns to the countdown step, as the retry button does.
            if (activity.isRecentlyClicked(lastCheckUptime, 6000)) {
                activity.showWifiModelDialog();
                activity.showConnectFailed();
            } else {
                activity.errorCode = 2;
                activity.showCountdownStep();
            }
        } else {
            activity.showConnectingStep();
        }
    }

    @Override
    public void onReady() {
        // uptimeMillis does not jump when the wall clock is changed, so the saved mark stays
        // comparable with later uptime readings.
        this.lastCheckUptime = SystemClock.uptimeMillis();
    }
}
