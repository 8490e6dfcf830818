/*
 * Builds a header-only frame from a new WifiCmdPacket(25) with dataLength 0.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.WifiCmdPacket;
import com.demo.airpurifier.sdk.CalcSum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 执行初始化命令
 */
public class InitCommand {

    private WifiCmdPacket packet = null;

    public InitCommand() {
        packet = new WifiCmdPacket((short) 25);
        packet.sequence = 0;
        packet.dataLength = 0;
    }

    public byte[] toBytes() {
        // Ten bytes: the 8-byte encoded header, then a little-endian checksum computed over those
        // 8 bytes.
        ByteBuffer bf = ByteBuffer.allocate(10);
        bf.order(ByteOrder.LITTLE_ENDIAN);

        // pack head
        bf.put(packet.encode());

        // pack checksum
        short sum = CalcSum.calcSumSafe(bf.array(), 8);
        bf.putShort(sum);

        return bf.array();
    }
}
