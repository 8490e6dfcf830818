/*
 * Handles state events in the add-device flow: a save event closes the activity. A restore event
 * reports step 2 and then picks the next screen from the current network. When the helper reports
 * Wi-Fi or Ethernet the Wi-Fi list opens; otherwise the connecting step is shown.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.StateListener;
import com.xxx.framework.network.WifiNetworkHelper;

class AddDeviceLoginCallback implements StateListener {

    final ActivityAddDevice activity;

    AddDeviceLoginCallback(ActivityAddDevice a) {
        this.activity = a;
    }

    @Override
    public void onCreateState(Bundle savedInstanceState) {
        // nothing
    }

    @Override
    public void onSaveState(Bundle outState) {
        activity.finish();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        activity.reportStep(2);
        if (WifiNetworkHelper.getInstance().isWifiOrEthernet()) {
            activity.showWifiListStep();
        } else {
            activity.showConnectingStep();
        }
    }
}
