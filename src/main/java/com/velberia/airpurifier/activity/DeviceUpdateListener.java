/*
 * Routes device updates into the activity's adapter: found devices become the bound list and
 * changed devices become the unauthorized list.
 */
package com.velberia.airpurifier.activity;

import com.cm.base.log.Logger;
import com.galbemex.device.DeviceObserver;

import java.util.List;

class DeviceUpdateListener implements DeviceObserver {
    final ActivityDeviceList activity;
    
    DeviceUpdateListener(ActivityDeviceList activity) {
        this.activity = activity;
    }
    
    @Override public void onDevicesFound(List devices) {
        // devices must be non-null, because size() is logged before anything else.
        Logger.format("ActivityDeviceList", "onServerDevicesUpdate, devices: %s", devices.size());
        // Updates that arrive before the adapter exists are dropped.
        if (activity.deviceAdapter != null) {
            activity.deviceAdapter.setBindDevices(devices);
        }
    }
    
    @Override public void onDevicesChanged(List devices) {
        Logger.format("ActivityDeviceList", "onLocalDevicesUpdate, devices: %s", devices.size());
        
        if (activity.deviceAdapter != null) {
            activity.deviceAdapter.setUnAuthDevices(devices);
        }
    }
}
