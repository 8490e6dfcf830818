/*
 * One-shot DeviceObserver for ActivityNoAccountLogin. On the first server device list, it records
 * scanEndTime, unregisters itself from DeviceManager and hands the list to onDevicesScanned. Local
 * device changes are only logged and otherwise ignored.
 */
package com.velberia.airpurifier.activity;

import com.cm.base.log.Logger;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.DeviceObserver;

import java.util.List;

class DeviceListUpdateListener implements DeviceObserver {
    final ActivityNoAccountLogin login;

    DeviceListUpdateListener(ActivityNoAccountLogin activ) {
        login = activ;
    }

    @Override
    public void onDevicesFound(List serverDevices) {
        Logger.debug(ActivityNoAccountLogin.TAG, "onServerDevicesUpdate, local devices: %s"
                , serverDevices.size());

        login.scanEndTime = System.currentTimeMillis();
        // Unregisters before delivering, so only this first server list reaches onDevicesScanned.
        DeviceManager.getInstance().removeObserver(this);
        login.onDevicesScanned(serverDevices);
    }

    @Override
    public void onDevicesChanged(List localDevices) {
        Logger.debug(ActivityNoAccountLogin.TAG, "onLocalDevicesUpdate, local devices: %s"
                , localDevices.size());
    }
}
