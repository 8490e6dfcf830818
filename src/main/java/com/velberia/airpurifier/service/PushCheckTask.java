/*
 * Runs on the push timer every 10 s. While the service is in foreground and the cloud push
 * connection is closed, it tries to reconnect that connection.
 */
package com.velberia.airpurifier.service;

import android.text.TextUtils;

import com.galbemex.device.CloudDeviceModel;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.util.Logger;

import java.util.TimerTask;

class PushCheckTask extends TimerTask {
    final AirPurifierService service;
    PushCheckTask(AirPurifierService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if((service.state == ServiceState.FOREGROUND) && CloudDeviceModel.getInstance().isClosed())  {
            Logger.warn(getClass(), "go push NOT avaliable");
            // With no uid there is no account to reconnect, so the task cancels its own timer.
            // Signal 10016 can start a new one.
            if(TextUtils.isEmpty(service.uid))
            {
                service.pushTimer.cancel();
                service.pushTimer = null;
            }
           else if (WifiNetworkHelper.getInstance().isConnected()) {
                // A reconnect is tried only while Wi-Fi reports connected. Otherwise the next tick
                // tries again.
                CloudDeviceModel.getInstance().reconnect(service.uid);
            }
        }
    }
}
