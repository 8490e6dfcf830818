package com.galbemex.device;

import android.os.Bundle;

import com.cm.base.app.AppContext;
import com.cm.base.log.Logger;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;

/**
 * DeviceManager's listener on the channel of every device it found. Each change is logged and
 * told to the screens as signal 10003 with the device id under "did". A failed local connect
 * (error 0) leaves the device unconnected and drops its local flag, so its commands go through the
 * cloud, as a lost TCP link does.
 */
class ConnectionHandler implements DeviceStateListener {

    @Override
    public void onDeviceAdded(Device device) {
        Logger.info("DeviceManager", "device connected: %s", device.getMac());
        broadcast(device);
    }

    @Override
    public void onDeviceRemoved(Device device) {
        Logger.info("DeviceManager", "device channel stopped: %s", device.getMac());
        broadcast(device);
    }

    @Override
    public void onDeviceError(Device device, int error) {
        Logger.warn("DeviceManager", "device error: %s; code: %s", device.getMac(), error);
        if (error == 0) {
            device.setConnected(false);
            device.removeFlags(Device.FLAG_LOCAL);
        }
        broadcast(device);
    }

    private void broadcast(Device device) {
        Bundle bundle = new Bundle();
        bundle.putString("did", device.getMac());
        SignalBroadcaster.send(AppContext.getContext(), new Signal(10003, "ConnectionHandler", bundle));
    }
}
