/*
 * Carries a device name. The packet constructor decodes a received payload as UTF-8 and cuts it at
 * the first NUL. The no-argument constructor prepares a new WifiCmdPacket(27), and toBytes sends
 * its 45-byte data area.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.WifiCmdPacket;
import com.demo.airpurifier.sdk.CalcSum;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 设备名命令
 */
public class DeviceNameCommand {

    private WifiCmdPacket packet = null;

    private String deviceName = null;

    /**
     * Its length also sets dataLength in the no-argument constructor.
     */
    private byte[] nameBytes = new byte[45];

    public DeviceNameCommand() {
        this.packet = new WifiCmdPacket((short) 27);
        this.packet.sequence = 0;
        this.packet.dataLength = (short) this.nameBytes.length;
    }

    public DeviceNameCommand(WifiCmdPacket packet) {
        this.packet = packet;
        byte[] temp = new byte[this.packet.dataLength];
        temp = this.packet.data;

        try {
            this.deviceName = new String(temp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int index = this.deviceName.indexOf(0x00);
        if (index != -1)
            this.deviceName = this.deviceName.substring(0, index);
    }

    public byte[] toBytes() {
        // The frame is 8 header bytes, 45 data bytes and a 2-byte checksum, 55 bytes in all, with
        // the checksum taken over the first 53.
        int bufferLength = 8 + this.nameBytes.length;
        ByteBuffer bf = ByteBuffer.allocate(bufferLength + 2);
        bf.order(ByteOrder.LITTLE_ENDIAN);

        // pack head
        bf.put(packet.encode());

        bf.put(this.nameBytes);

        // pack checksum
        short sum = CalcSum.calcSumSafe(bf.array(), 8 + this.nameBytes.length);
        bf.putShort(sum);

        return bf.array();
    }

    public boolean isSuccess() {
        // A zero sequence field in the received packet counts as success.
        return packet.sequence == 0;
    }


    public String getDeviceName() {
        return deviceName;
    }
}
