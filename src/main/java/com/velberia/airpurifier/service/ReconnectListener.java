/*
 * Restarts the service's upload timer once the network returns after LocationPollTask found it
 * down. It triggers on a Wi-Fi connect or mobile state 4, then unregisters itself so it acts once.
 */
package com.velberia.airpurifier.service;

import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.WifiNetworkHelper;

class ReconnectListener implements NetworkListener {
    final LocationPollTask pollTask;
    ReconnectListener(LocationPollTask pollTask) {
        this.pollTask = pollTask;
    }

    @Override
    public void onWifiConnected() {
        pollTask.service.startUploadTimer();
        WifiNetworkHelper.getInstance().unregisterListener(this);
    }

    @Override
    public void onWifiDisconnected() {
    }

    @Override
    public void onMobileStateChanged(int state) {
       if(state == 4) {
           pollTask.service.startUploadTimer();
           WifiNetworkHelper.getInstance().unregisterListener(this);
       }
    }
}
