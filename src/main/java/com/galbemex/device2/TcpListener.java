/*
 * Callbacks through which TcpClient and its threads report connection state and packets.
 */
package com.galbemex.device2;

import com.galbemex.data.WifiCmdPacket;

public interface TcpListener {
    void onConnect();
    void onDisconnect();
    void onPacket(WifiCmdPacket data);
    void onInitFailure();
}
