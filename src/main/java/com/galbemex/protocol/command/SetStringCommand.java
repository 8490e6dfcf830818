/*
 * Sends a string's bytes in a new WifiCmdPacket(26), framed as header, data and a little-endian
 * checksum. The packet constructor wraps a reply, whose zero sequence means success.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.WifiCmdPacket;
import com.demo.airpurifier.sdk.CalcSum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 设置字符串命令
 */
public class SetStringCommand {

    private WifiCmdPacket packet = null;

    private byte[] data;

    public SetStringCommand(WifiCmdPacket packet) {
        this.packet = packet;
    }

    public SetStringCommand(String data) {
        this.packet = new WifiCmdPacket((short) 26);
        this.packet.sequence = 0;

        // Uses the platform default charset; a null argument throws NullPointerException here.
        this.data = data.getBytes();

        this.packet.dataLength = (short) this.data.length;
    }

    public byte[] toBytes() {
        // toBytes needs data from the String constructor; for example, "hi" gives a 12-byte frame
        // with the checksum over the first 10.
        int bufferLength = 8 + this.data.length;
        ByteBuffer bf = ByteBuffer.allocate(bufferLength + 2);
        bf.order(ByteOrder.LITTLE_ENDIAN);

        // pack head
        bf.put(packet.encode());

        // pack data
        bf.put(data);

        // pack checksum
        short sum = CalcSum.calcSumSafe(bf.array(), 8 + this.data.length);
        bf.putShort(sum);

        return bf.array();
    }

    public boolean isSuccess() {
        return packet.sequence == 0;
    }
}
