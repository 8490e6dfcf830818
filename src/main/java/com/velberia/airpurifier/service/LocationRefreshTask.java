/*
 * On each status-timer tick (every 10 s) it requests a location fix. This happens only while the
 * app is in background and at least refreshIntervalMs (30 minutes) have passed since the last
 * location time stored in AppPrefs.
 */
package com.velberia.airpurifier.service;

import com.galbemex.device.AppPrefs;
import com.xxx.framework.AppForegroundChecker;
import com.xxx.framework.util.Logger;

import java.util.TimerTask;

class LocationRefreshTask extends TimerTask {
    final AirPurifierService service;
    long refreshIntervalMs = 30 * 60 * 1000;

    LocationRefreshTask(AirPurifierService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if(AppForegroundChecker.isInBackground() && ((System.currentTimeMillis() - AppPrefs.getInstance().getLastLocationTime()) >= refreshIntervalMs)) {
            Logger.debug(getClass(), "Start to get location....");
            service.requestLocation();
        }
    }
}
