/*
 * A task that connects whichever client the model holds when the task runs, not when it was
 * queued.
 */
package com.galbemex.device;

class GoPushConnectTask implements Runnable {
    final CloudDeviceModel device;

    GoPushConnectTask(CloudDeviceModel device) {
        this.device = device;
    }

    @Override
    public void run() {
        if (this.device.pushClient != null) {
            this.device.pushClient.connect(true);
        }
    }
}
