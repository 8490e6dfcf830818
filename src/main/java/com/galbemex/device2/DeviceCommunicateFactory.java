/*
 * Creates a DeviceCommunicate behind the WifiCallback interface, with or without the Device that
 * supplies the handshake key and MAC.
 */
package com.galbemex.device2;

import android.os.Handler;

import com.galbemex.data.WifiCallback;
import com.galbemex.device.Device;

public class DeviceCommunicateFactory {
    public static WifiCallback create(Handler h, Device credentials) {
        return new DeviceCommunicate(h, credentials);
    }

    public static WifiCallback create(Handler h) {
        return new DeviceCommunicate(h);
    }
}
