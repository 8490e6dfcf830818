/*
 * Reports the sequence field of a received reply as its status code. The no-argument constructor
 * prepares a new WifiCmdPacket(52) with sequence 0.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.WifiCmdPacket;

/**
 * 报告状态码
 */
public class StatusCodeResult {

    private WifiCmdPacket packet = null;

    public StatusCodeResult() {
        this.packet = new WifiCmdPacket((short) 52);
        this.packet.sequence = 0;
    }

    public StatusCodeResult(WifiCmdPacket packet) {
        this.packet = packet;
    }

    public short getStatus() {
        return this.packet.sequence;
    }
}
