package com.galbemex.device;

/**
 * The state of one device's channel: onDeviceAdded once it is connected (the local handshake
 * succeeded or the cloud channel started), onDeviceRemoved when the channel stops, onDeviceError
 * when connecting or sending failed (0 for a failed local handshake, else the cloud's error code).
 */
public interface DeviceStateListener {

    void onDeviceAdded(Device device);

    void onDeviceRemoved(Device device);

    void onDeviceError(Device device, int error);
}
