/*
 * Frames caller-supplied bytes as a new WifiCmdPacket(2): header, the data as given, then a
 * little-endian checksum.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.WifiCmdPacket;
import com.demo.airpurifier.sdk.CalcSum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 发送原始数据命令
 */
public class RawDataCommand {

    private WifiCmdPacket packet = null;

    public RawDataCommand(byte[] data) {
        this.packet = new WifiCmdPacket((short) 2);
        this.packet.sequence = 0;

        // The array is stored, not copied, so later changes alter what toBytes sends; its length
        // must fit in a short.
        this.packet.data = data;
        this.packet.dataLength = (short) data.length;
    }

    public byte[] toBytes() {
        // Five data bytes, for example, give a 15-byte frame with the checksum over the first 13.
        int bufferLength = 8 + this.packet.dataLength;
        ByteBuffer bf = ByteBuffer.allocate(bufferLength + 2);
        bf.order(ByteOrder.LITTLE_ENDIAN);

        // pack head
        bf.put(packet.encode());

        // pack data
        bf.put(this.packet.data);

        // pack checksum
        short sum = CalcSum.calcSumSafe(bf.array(), 8 + this.packet.dataLength);
        bf.putShort(sum);
        return bf.array();
    }
}
