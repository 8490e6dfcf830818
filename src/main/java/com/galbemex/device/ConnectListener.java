package com.galbemex.device;

/**
 * Result of connecting to a device with its password.
 */
public interface ConnectListener {
    void onConnectSuccess();

    void onConnectFailed();
}
