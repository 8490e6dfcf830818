/*
 * Runnable posted by DeviceManager.notifyServerObservers that hands one observer a server-list
 * snapshot through onDevicesFound.
 */
package com.galbemex.device;

import java.util.List;

class FoundNotifier implements Runnable {

    final DeviceManager manager;
    final DeviceObserver observer;
    final List devices;

    FoundNotifier(DeviceManager manager, DeviceObserver observer, List devices) {
        this.manager = manager;
        this.observer = observer;
        this.devices = devices;
    }

    @Override
    public void run() {
        this.observer.onDevicesFound(this.devices);
    }
}
