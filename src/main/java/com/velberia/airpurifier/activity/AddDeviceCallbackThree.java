/*
 * Reacts to state events in the add-device flow by reporting a step, setting resultCode to 2 and
 * opening the next screen. On restore, the Wi-Fi list opens only when the helper reports Wi-Fi or
 * Ethernet; otherwise the connecting step is shown.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.StateListener;
import com.xxx.framework.network.WifiNetworkHelper;

class AddDeviceCallbackThree implements StateListener {

    final ActivityAddDevice activity;

    AddDeviceCallbackThree(ActivityAddDevice a) {
        this.activity = a;
    }

    @Override
    public void onCreateState(Bundle savedInstanceState) {
        // nothing
    }

    @Override
    public void onSaveState(Bundle outState) {
        activity.reportStep(3);
        activity.resultCode = 2;
        activity.showWifiListStep();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        activity.reportStep(5);
        activity.resultCode = 2;
        if (WifiNetworkHelper.getInstance().isWifiOrEthernet()) {
            activity.showWifiListStep();
        } else {
            activity.showConnectingStep();
        }
    }
}
