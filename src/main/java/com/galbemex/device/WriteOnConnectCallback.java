package com.galbemex.device;

import com.cm.base.log.Logger;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceStateListener;

/**
 * One-shot write that waits for the connection. Errors are ignored, so the data is dropped if the
 * handshake fails.
 */
class WriteOnConnectCallback implements DeviceStateListener {
    final LocalCommunicateBridge bridge;
    final byte[] data;

    WriteOnConnectCallback(LocalCommunicateBridge bridge, byte[] data) {
        this.bridge = bridge;
        this.data = data;
    }

    @Override
    public void onDeviceError(Device device, int i) {
    }

    @Override
    public void onDeviceAdded(Device device) {
        if(bridge.communicate == null) {
            Logger.warn("LocalCommunicateBridge", "mCommunicate is null in OnConnectSuccess when write");
        } else {
            // The password goes before the raw data, in the same order as onHandshakeSuccess.
            String password = bridge.device.getPassword();
            bridge.communicate.renameDevice(password);
            bridge.communicate.sendRaw(this.data);
        }

    }

    @Override
    public void onDeviceRemoved(Device device) {
    }
}
