/*
 * A task queued on the push thread that closes the exact client captured when it was created, even
 * if the model's client has been replaced since.
 */
package com.galbemex.device;

import com.galbemex.push.GoPushClient;

class GoPushCloseTask implements Runnable {
    final CloudDeviceModel owner;
    final GoPushClient pushClient;

    GoPushCloseTask(CloudDeviceModel owner, GoPushClient pushClient) {
        this.owner = owner;
        this.pushClient = pushClient;
    }

    @Override
    public void run() {
        if (this.pushClient != null) {
            this.pushClient.close();
        }
    }
}
