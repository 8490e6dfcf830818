/*
 * Dialog action that opens ActivityAddDevice from the device list when its button is pressed.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;

import com.velberia.airpurifier.view.CustomDialogAction;

class OpenAddDeviceAction implements CustomDialogAction {
    final ActivityDeviceList activity;
    
    OpenAddDeviceAction(ActivityDeviceList activity) {
        this.activity = activity;
    }
    
    @Override public void perform() {
        activity.startActivity(new Intent(activity, ActivityAddDevice.class));
    }
}
