/*
 * Handles one add-device step with a 3-second window. onReady records the current uptime, and a
 * later restore event passes that mark to isRecentlyClicked with 3000 ms. A save event reports
 * step 3, sets retryCount to 1 and opens the Wi-Fi list.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.os.SystemClock;

import com.velberia.airpurifier.activity.adddevice.ReadyStateListener;
import com.xxx.framework.network.WifiNetworkHelper;

class AddDeviceTimedCallback implements ReadyStateListener {

    final ActivityAddDevice activity;

    /**
     * Uptime in milliseconds of the last onReady call; 0 until onReady first runs.
     */
    private long lastCheckUptime;

    AddDeviceTimedCallback(ActivityAddDevice a) {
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
        activity.retryCount = 1;
        activity.showWifiListStep();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        activity.reportStep(2);
        if (WifiNetworkHelper.getInstance().isWifiOrEthernet()) {
            // When isRecentlyClicked returns true for the 3000 ms window, the power-off dialog and
            // the Wi-Fi failure are shown. Otherwise retryCount becomes 2 and the flow returns to
            // the AP SSID step, as the cancel button does.
            if (activity.isRecentlyClicked(lastCheckUptime, 3000)) {
                activity.showPowerOffDialog();
                activity.showWifiFailed();
            } else {
                activity.retryCount = 2;
                activity.showApSsidStep();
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
