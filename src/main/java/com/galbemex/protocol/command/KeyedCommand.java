/*
 * Wraps a packet, and in toBytes encrypts its data with ByteCipher before framing it behind the
 * encoded header with a little-endian checksum.
 */
package com.galbemex.protocol.command;

import com.galbemex.crypto.ByteCipher;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.data.WifiCmdPacket;
import com.demo.airpurifier.sdk.CalcSum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 执行秘钥命令
 */
public class KeyedCommand {

    private WifiCmdPacket packet = null;

    private AirDeviceImpl cipher = null;

    public KeyedCommand(WifiCmdPacket packet) {
        this.packet = packet;
    }

    public byte[] toBytes() {
        // The buffer fits the header, dataLength bytes and two checksum bytes, so the ciphertext
        // must not be longer than dataLength.
        int arrayLength = packet.encode().length + packet.dataLength;
        ByteBuffer bf = ByteBuffer.allocate(arrayLength + 2);

        bf.put(packet.encode());

        bf.order(ByteOrder.LITTLE_ENDIAN);
        // 16 字节共享密钥（占位）
        byte[] sharedKey = new byte[16];
        byte[] encodedData = ByteCipher.encrypt(packet.data, sharedKey);
        bf.put(encodedData);

        byte[] array = bf.array();
        short sum = CalcSum.calcSumSafe(array, packet.encode().length + encodedData.length);
        bf.putShort(sum);

        return bf.array();
    }

    public boolean isValid() {
        // A sequence of 255 marks the packet invalid; any other value passes.
        return packet.sequence != 255;
    }
}
