/*
 * Runnable posted by DeviceManager.notifyBoundObservers that hands one observer a bound-list
 * snapshot through onDevicesChanged.
 */
package com.galbemex.device;

import java.util.List;

class ChangedNotifier implements Runnable {
    final DeviceManager manager;
    final DeviceObserver observer;
    final List devices;

    ChangedNotifier(DeviceManager manager, DeviceObserver observer, List deviceList) {
        this.manager = manager;
        this.observer = observer;
        this.devices = deviceList;
    }

    @Override
    public void run() {
        this.observer.onDevicesChanged(this.devices);
    }
}
