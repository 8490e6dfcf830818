package com.galbemex.device;

import com.cm.base.log.Logger;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceStateListener;

/**
 * One-shot write that waits for the connection. It stands in for the bridge's listener until the
 * handshake ends, then puts that listener back and passes the result on. The data is dropped if
 * the handshake fails.
 */
class WriteOnConnectCallback implements DeviceStateListener {
    final LocalCommunicateBridge bridge;
    final byte[] data;
    final DeviceStateListener previous;

    WriteOnConnectCallback(LocalCommunicateBridge bridge, byte[] data) {
        this.bridge = bridge;
        this.data = data;
        this.previous = bridge.getConnectListener();
    }

    @Override
    public void onDeviceError(Device device, int error) {
        bridge.setConnectListener(previous);
        if (previous != null) {
            previous.onDeviceError(device, error);
        }
    }

    @Override
    public void onDeviceAdded(Device device) {
        bridge.setConnectListener(previous);
        if (previous != null) {
            previous.onDeviceAdded(device);
        }
        if(bridge.communicate == null) {
            Logger.warn("LocalCommunicateBridge", "mCommunicate is null in OnConnectSuccess when write");
        } else {
            // onHandshakeSuccess has already sent the password, so the raw data follows it.
            bridge.communicate.sendRaw(this.data);
        }

    }

    @Override
    public void onDeviceRemoved(Device device) {
    }
}
