/*
 * Handles state callbacks of the add-device flow for ActivityAddDevice; each callback sets
 * connectResult to 2 and then navigates. onRestoreState reports step 2 and opens the system Wi-Fi
 * settings, while onSaveState either finishes the activity or shows the Wi-Fi list step.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velberia.airpurifier.activity.adddevice.StateListener;

class AddDeviceStepListener implements StateListener {
    final ActivityAddDevice activity;

    AddDeviceStepListener(ActivityAddDevice addDeviceActivity) {
        activity = addDeviceActivity;
    }

    @Override
    public void onCreateState(Bundle bundle) {
      
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        activity.reportStep(2);
        activity.connectResult = 2;
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        activity.startActivity(intent);
    }

    @Override
    public void onSaveState(Bundle bundle) {
        activity.connectResult = 2;
        // Once wifi5gAttempted is set, the flow closes instead of showing the Wi-Fi list again.
        if(activity.wifi5gAttempted) {
            activity.finish();
            return;
        } else {
        	activity.showWifiListStep();
        }
    }
}
