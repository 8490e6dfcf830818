/*
 * Sends a name in a new WifiCmdPacket(22), framed as header, the name's default-charset bytes and
 * a little-endian checksum. The packet constructor wraps a reply, and isSuccess treats its zero
 * sequence as success.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.WifiCmdPacket;
import com.demo.airpurifier.sdk.CalcSum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 执行设置设备名命令
 */
public class SetDeviceNameCommand {

    private WifiCmdPacket packet = null;
    private String name = null;

    public SetDeviceNameCommand(WifiCmdPacket packet) {
        this.packet = packet;
    }

    public SetDeviceNameCommand(String name) {
        this.packet = new WifiCmdPacket((short) 22);
        this.packet.sequence = 0;
        // Null is replaced by 32 zero bytes, and toBytes repeats that choice, so the header length
        // matches the data written.
        this.packet.dataLength = (short) (name != null ? name.getBytes().length : 32);
        this.name = name;
    }

    public byte[] toBytes() {
        int bufferLength = 0;
        if (name != null)
            bufferLength = name.getBytes().length;
        else
            bufferLength = 32;
        // For example, "abcd" gives 8 header bytes, 4 name bytes and 2 checksum bytes, 14 in all,
        // with the checksum over the first 12.
        ByteBuffer bf = ByteBuffer.allocate(8 + bufferLength + 2);
        bf.order(ByteOrder.LITTLE_ENDIAN);

        // pack head
        bf.put(packet.encode());

        // pack data
        if (name != null)
            bf.put(name.getBytes());
        else
            bf.put(new byte[32]);

        // pack checksum
        byte[] array = bf.array();
        int arrayLength = 0;
        if (name != null)
            arrayLength = name.getBytes().length;
        else
            arrayLength = 32;

        short sum = CalcSum.calcSumSafe(array, 8 + arrayLength);
        bf.putShort(sum);

        return bf.array();
    }

    public boolean isSuccess() {
        return packet.sequence == 0;
    }
}
