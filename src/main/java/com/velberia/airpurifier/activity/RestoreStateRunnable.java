/*
 * Passes a saved Bundle to the device list's showUpdateInfo when run, so the call can be posted
 * and made later.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;

class RestoreStateRunnable implements Runnable {
    @Override public void run() {
        activity.showUpdateInfo(state);
    }
    
    final ActivityDeviceList activity;
    private final Bundle state;
    
    RestoreStateRunnable(ActivityDeviceList activity, Bundle bundle) {
        this.activity = activity;
        state = bundle;
    }
    
}
