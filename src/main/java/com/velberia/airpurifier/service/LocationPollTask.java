/*
 * Runs on each upload-timer tick, every 5 s. With a network available it asks the service for a
 * location fix. Otherwise it cancels the upload timer and registers a ReconnectListener that
 * restarts the timer when the network returns.
 */
package com.velberia.airpurifier.service;

import com.cm.util.NetworkUtils;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.util.Logger;

import java.util.TimerTask;

class LocationPollTask extends TimerTask {
    final AirPurifierService service;

    LocationPollTask(AirPurifierService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // 有网络时才请求定位

        if (NetworkUtils.isNetworkAvailable(service)) {
            Logger.debug(getClass(), "startLocation");
            service.requestLocation();
        }else {
            // 如果网络已断开，则关闭检测定位上传服务器的定时器，网络恢复后重新启动
            WifiNetworkHelper.getInstance().registerListener(new ReconnectListener(this));
            // Timer.cancel called from inside a running task lets the current run finish as the
            // last one. The field is nulled so that startUploadTimer can create a new timer.
            if(service.uploadTimer != null) {
                service.uploadTimer.cancel();
                service.uploadTimer = null;
            }
        }
    }
}
