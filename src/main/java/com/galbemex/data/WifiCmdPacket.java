/*
 * Models an 8-byte header of little-endian shorts (the 0xBB marker, command id, sequence and data
 * length), followed by data. parseCommandId checks raw bytes for a supported id, and the
 * two-argument constructor reads a received frame. encode writes only the header.
 */
package com.galbemex.data;

import com.cm.base.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WifiCmdPacket {
    public short cmd;
    public short sequence;
    public short dataLength = 0;
    public byte[] data;

    public WifiCmdPacket(short cmd){
        this.cmd = cmd;
    }

    public WifiCmdPacket(short cmd, byte[] head){
        this.cmd = cmd;
        // Skips the marker and command id, so sequence comes from bytes 4-5, dataLength from bytes
        // 6-7 and data from byte 8 on.
        ByteBuffer buffer = ByteBuffer.wrap(head,4,head.length - 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        sequence = buffer.getShort();
        dataLength = buffer.getShort();

        // A length above 32767 reads as negative and, like 0, takes the error branch, leaving data
        // null.
        if(dataLength > 0){
            data = new byte[dataLength];
            try{
                // If fewer than dataLength bytes remain, the read fails and is logged, and data
                // is left null.
                buffer.get(data);
            }catch (Exception e) {
                data = null;
                Logger.warn("WifiCmdDataPackage","read data exception",e);
            }
        }else{
            Logger.error("WifiCmdDataPackage","buffer's data length is zero");
        }
    }

    public static boolean isSupportedCommand(short cmd){
        boolean ret = false;
        switch (cmd){
            case 0x02:
            case 0x03:
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x16:
            case 0x18:
            case 0x1A:
            case 0x1B:
            case 0x1C:
            case 0x30:
            case 0x31:
            case 0x32:
            case 0x33:
            case 0x34:
            case 0x37:
            case 0x38:
            case 0x39:
            case 0x3A:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    // header short 0xBB, then a little-endian command id
    public static short parseCommandId(byte[] data){
        short cmdId = 0;
        // An input shorter than four bytes makes wrap throw IndexOutOfBoundsException before any
        // check runs.
        ByteBuffer buffer = ByteBuffer.wrap(data,0,4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        if(buffer.getShort() == (short)0xbb){
            // The high bit is masked off, so 0x8013 becomes 0x13.
            short cmd = (short)(buffer.getShort() & 0x7FFF);
            if(isSupportedCommand(cmd)){
                cmdId = cmd;
            }
        }
        return cmdId;
    }

    public byte[] encode(){
        // Uses absolute puts at indexes 2, 4 and 6. For cmd 0x13, sequence 1 and length 4 the
        // result is BB 00 13 00 01 00 04 00.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short)0xbb);
        buffer.putShort(2,cmd);
        buffer.putShort(4,sequence);
        buffer.putShort(6,dataLength);

        return buffer.array();
    }
}
