/*
 * Base for frames laid out as the 0xCB byte, a little-endian command id, a sub-type byte and then
 * a payload. parseCommandId checks raw bytes for a supported id, and the data constructor splits a
 * received frame into sub-type and payload. onOpen and onClose emit the 4-byte header.
 */
package com.galbemex.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Packet {
    public short cmd;
    public byte subType;
    public byte[] payload;

    public Packet(short cmd) {
        this.cmd = cmd;
    }

    public Packet(short cmd, byte[] data) {
        this.cmd = cmd;
        // Needs at least four bytes. The view starts at index 3, so subType is byte 3 and the
        // payload is everything after it, exactly data.length - 4 bytes.
        ByteBuffer buffer = ByteBuffer.wrap(data, 3, data.length - 3);
        subType = buffer.get();
        payload = new byte[data.length -4];
        try {
            buffer.get(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSupportedCommand(short cmd){
        boolean ret = false;
        switch (cmd){
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0C:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    // header byte 0xCB, then a little-endian command id
    public static short parseCommandId(byte[] data){
        short cmd = 0;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // A wrong header or unsupported id leaves 0, which is not in the supported list and so
        // marks "no match". The high bit is dropped: bytes CB 05 80 read as 0x8005, which becomes
        // 5.
        if (buffer.get() == (byte) 0xCB) {
            short cmdId = (short)(buffer.getShort() & 0x7FFF);
            if (isSupportedCommand(cmdId)) {
                cmd = cmdId;
            }
        }
        return cmd;
    }

    /**
     * Only the header is written; the payload is not part of these bytes.
     */
    protected byte[] onOpen() {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0xCB);
        buffer.putShort(cmd);
        buffer.put(subType);
        return buffer.array();
    }

    public byte[] onClose() {
        return onOpen();
    }
}
