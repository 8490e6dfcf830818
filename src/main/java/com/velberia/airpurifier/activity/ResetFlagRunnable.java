/*
 * Sets the device list activity's waitingFanChange flag back to false each time it runs.
 */
package com.velberia.airpurifier.activity;

class ResetFlagRunnable implements Runnable {
    final ActivityDeviceList activity;
    
    ResetFlagRunnable(ActivityDeviceList activity) {
        this.activity = activity;
    }
    
    @Override public void run() {
        activity.waitingFanChange = false;
    }
}
