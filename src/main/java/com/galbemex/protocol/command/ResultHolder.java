/*
 * Wraps a reply packet, reports success when its sequence is zero, and owns a KeyHolder that
 * points back to it.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.WifiCmdPacket;

/**
 * 命令执行结果
 */
public class ResultHolder {

    private WifiCmdPacket packet = null;
    private final KeyHolder holder = new KeyHolder(this);

    public ResultHolder(WifiCmdPacket packet) {
        this.packet = packet;
    }

    public boolean isSuccess() {
        return packet.sequence == 0;
    }
}
