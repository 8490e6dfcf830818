/*
 * Timer task, run every 5 s by DeviceManager, that sets server devices offline or online from how
 * long ago each was last seen. It walks a copy of the server list and skips null entries. A stale
 * device is changed and reported only on the first check after it goes stale. A device that is
 * fresh again while marked offline is set back online and broadcast.
 */
package com.galbemex.device;

import android.os.Bundle;
import android.os.SystemClock;

import com.cm.base.app.AppContext;
import com.cm.base.log.Logger;
import com.galbemex.device.Device;
import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

class StatusCheckTask extends TimerTask {

    final DeviceManager manager;

    StatusCheckTask(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Iterator iterator = this.manager.copyServerDevices().entrySet().iterator();

        // The inner do-while skips null devices and returns once the copy is exhausted.
        while(true) {
            Device device;
            do {
                if(!iterator.hasNext()) {
                    return;
                }

                Map.Entry entry = (Map.Entry)iterator.next();
                device = (Device)entry.getValue();
            } while(device == null);

            String deviceId = device.getMac();

            long lastUpdate = device.getLastSeenTime();
            long currentTime = SystemClock.elapsedRealtime();
            // Example: last seen at 100000 ms with now at 260000 ms gives 160000, over 150000, so
            // the device is stale; at 240000 ms the gap is 140000 and it counts as fresh.
            if(currentTime - lastUpdate > 150000L) {
                Logger.warn("DeviceManager", "[%s]\'s status not changed for a long time, touchTime: %s, nowTime: %s", new Object[]{deviceId, Long.valueOf(lastUpdate), Long.valueOf(currentTime)});
                // FLAG_LOCAL is cleared only for devices that are both local and cloud.
                if(device.isLocalDevice() && device.isCloudDevice()) {
                    device.removeFlags(Device.FLAG_LOCAL);
                }
                // Stale devices are broadcast and reported only while isOffline() is false.
                if(!device.isOffline()) {
                    device.setOffline(true);
                    this.broadcastDeviceStatus(deviceId);
                    LbapReporter.reportOfflineDevice(deviceId, 2);
                }
            } else if(device.isOffline()) { //150秒内有状态更新
                device.setOffline(false);
                this.broadcastDeviceStatus(deviceId);
            }
        }
    }

    /**
     * Sends code 10003, the same code LocalCommunicateBridge uses for its connect event, with the
     * MAC under "did" and "DMTimer" as sender.
     */
    private void broadcastDeviceStatus(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("did", deviceId);
        Signal signal = new Signal(10003, "DMTimer", bundle);
        SignalBroadcaster.send(AppContext.getContext(), signal);
    }
}
