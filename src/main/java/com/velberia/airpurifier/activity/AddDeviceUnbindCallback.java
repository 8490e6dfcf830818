/*
 * A save event reports step 3, sets connectDuration to 1, and then either opens the
 * change-password step or closes the activity, depending on the activity's changePassword flag. A
 * restore event reports step 2. On Wi-Fi or Ethernet it sets connectDuration to 2 and shows the
 * power-off step; otherwise it shows the connecting step.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.StateListener;
import com.xxx.framework.network.WifiNetworkHelper;

class AddDeviceUnbindCallback implements StateListener {

    final ActivityAddDevice activity;

    AddDeviceUnbindCallback(ActivityAddDevice a) {
        this.activity = a;
    }

    @Override
    public void onCreateState(Bundle savedInstanceState) {
        // nothing
    }

    @Override
    public void onSaveState(Bundle outState) {
        activity.reportStep(3);
        activity.connectDuration = 1;
        // connectDuration is set before the branch, so it is 1 whether the activity closes or
        // continues.
        if (activity.changePassword) {
            activity.showChangePasswordStep();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        activity.reportStep(2);
        if (WifiNetworkHelper.getInstance().isWifiOrEthernet()) {
            activity.connectDuration = 2;
            activity.showPowerOffStep();
        } else {
            activity.showConnectingStep();
        }
    }
}
