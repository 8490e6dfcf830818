/*
 * One-shot observer that turns the next server-list notification into the bind result. It reports
 * success only if some non-null device in the list has a MAC equal to the bound ID. Otherwise it
 * reports error -1, and it ignores onDevicesChanged.
 */
package com.galbemex.device;

import com.galbemex.device.Device;

import java.util.Iterator;
import java.util.List;

class BindObserver implements DeviceObserver {
    final BindCallback bindCallback;

    BindObserver(BindCallback callback) {
        this.bindCallback = callback;
    }

    @Override
    public void onDevicesChanged(List devices) {
    }

    @Override
    public void onDevicesFound(List devices) {
        // Unregistering comes first and happens even with no listener, so a later notification can
        // never report a second result.
        this.bindCallback.manager.removeObserver(this);
        if(this.bindCallback.listener != null) {
            Iterator iterator = devices.iterator();

            boolean found = false;
            while(iterator.hasNext()) {
                Device device = (Device)iterator.next();
                if(device!= null && this.bindCallback.deviceId.equals(device.getMac())) {
                    found = true;
                    break;
                }
            }

            if(found) {
                this.bindCallback.listener.onSuccess();
            } else {
                this.bindCallback.listener.onError(-1, "bind the device can't found in service device list");
            }
        }

    }
}
