/*
 * Callback for connection outcomes: connected, an AckPacket result, or a ConnectError failure.
 */
package com.galbemex.data;

import com.calderio.api.AckPacket;

public interface ConnectListener {

    void onConnected();

    void onResult(AckPacket ack);

    void onFailed(ConnectError error);
}
