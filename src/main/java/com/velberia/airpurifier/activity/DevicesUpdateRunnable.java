/*
 * Carries a parsed sample list into the activity adapter's filter list.
 */
package com.velberia.airpurifier.activity;

import java.util.List;

class DevicesUpdateRunnable implements Runnable {
    @Override
    public void run() {
        // Applies the parsed samples; posted through mainHandler by DevicesResponseCallback.
        callback.activity.deviceAdapter.setFilterList(devices);
    }

    final DevicesResponseCallback callback;
    /**
     * Holds the list from construction until run and passes on the same reference.
     */
    private List devices;

    DevicesUpdateRunnable(DevicesResponseCallback callback, List devices) {
        this.callback = callback;
        this.devices = devices;
    }

}
