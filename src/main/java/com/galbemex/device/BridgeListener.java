package com.galbemex.device;

/**
 * Reports of a device source (DeviceTag), delivered on the source's handler thread.
 */
public interface BridgeListener {

    /**
     * One device found by the source.
     */
    void onDeviceUpdated(DeviceTag tag, Device device);

    /**
     * The source's scan finished, successfully or not.
     */
    void onStatusChanged(DeviceTag tag, boolean success);
}
