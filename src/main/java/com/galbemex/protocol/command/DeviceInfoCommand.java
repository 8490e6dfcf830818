/*
 * Holds device information. The no-argument constructor prepares an outgoing new
 * WifiCmdPacket(20). The packet constructor decodes a reply's data into fixed-size fields. The
 * string getters cut text at the first NUL byte, and toBytes appends a checksum.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.WifiCmdPacket;
import com.demo.airpurifier.sdk.CalcSum;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 设备信息命令
 */
public class DeviceInfoCommand {

    private WifiCmdPacket packet = null;

    /**
     * The five arrays and the status byte take 82 bytes in all, read in order with status between
     * macAddress and reserved.
     */
    private final byte[] serialNumber = new byte[16];
    private final byte[] modelName = new byte[18];
    private final byte[] buildDate = new byte[11];
    private final byte[] macAddress = new byte[16];
    private final byte[] reserved = new byte[20];
    private byte status = 1;

    public DeviceInfoCommand() {
        this.packet = new WifiCmdPacket((short) 20);
        this.packet.sequence = 0;
    }

    public DeviceInfoCommand(WifiCmdPacket packet) {
        this.packet = packet;

        // The buffer holds dataLength bytes, so a dataLength below 82 makes the reads throw
        // BufferUnderflowException.
        ByteBuffer data = ByteBuffer.allocate(this.packet.dataLength);
        data.order(ByteOrder.LITTLE_ENDIAN);
        data.put(this.packet.data);
        ((Buffer) data).position(0);

        data.get(serialNumber);
        data.get(modelName);
        data.get(buildDate);
        data.get(macAddress);
        status = data.get();
        data.get(reserved);
    }

    public byte[] toBytes() {
        int bufferLength = packet.encode().length;
        // The buffer holds the encoded packet plus two bytes for the checksum, which covers every
        // encoded byte and is written little-endian.
        ByteBuffer bf = ByteBuffer.allocate(bufferLength + 2);
        bf.put(packet.encode());

        bf.order(ByteOrder.LITTLE_ENDIAN);
        byte[] dataBytes = packet.encode();
        short sum = CalcSum.calcSumSafe(dataBytes, dataBytes.length);
        bf.putShort(sum);

        return bf.array();
    }

    public String getSerialNumber() {
        String str = new String(serialNumber);
        int index = str.indexOf(0x00);
        if (index != -1)
            str = str.substring(0, index);
        return str;
    }

    public String getModelName() {
        String str = new String(modelName);
        int index = str.indexOf(0x00);
        if (index != -1)
            str = str.substring(0, index);
        return str;
    }

    public String getBuildDate() {
        String str = new String(buildDate);
        int index = str.indexOf(0x00);
        if (index != -1)
            str = str.substring(0, index);
        StringBuffer sb = new StringBuffer(str);
        // Puts a dash before the last three characters, so "ABCDEFG" becomes "ABCD-EFG"; fewer
        // than three characters make insert throw.
        sb.insert(str.length() - 3, "-");
        return sb.toString();
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public byte getStatus() {
        return status;
    }
}
