/*
 * Decodes a received reply into a KeyBlock. The no-argument constructor prepares a new
 * WifiCmdPacket(49) with sequence 0.
 */
package com.galbemex.protocol.command;

import android.util.Log;

import com.galbemex.data.KeyBlock;
import com.galbemex.data.WifiCmdPacket;

import java.nio.ByteBuffer;

/**
 * 读取配置命令
 */
public class ReadConfigCommand {

    private WifiCmdPacket packet = null;

    public ReadConfigCommand() {
        this.packet = new WifiCmdPacket((short) 49);
        this.packet.sequence = 0;
    }

    public ReadConfigCommand(WifiCmdPacket packet) {
        this.packet = packet;
    }

    public boolean isSuccess() {
        return packet.sequence == 0;
    }

    public KeyBlock parseConfig() {
        KeyBlock keyBlock = new KeyBlock();

        // wrap keeps the default big-endian order, so keyIndex and keyVersion are read big-endian,
        // unlike the little-endian framing used elsewhere. Field sizes come from KeyBlock's
        // arrays, and a short payload throws BufferUnderflowException.
        ByteBuffer bf = ByteBuffer.wrap(this.packet.data);
        Log.i("CmdReadConfig", "data_length:" + this.packet.dataLength);
        bf.get(keyBlock.publicKey);
        bf.get(keyBlock.privateKey);
        bf.get(keyBlock.sharedKey);
        bf.get(keyBlock.signature);
        bf.get(keyBlock.certificate);

        keyBlock.keyIndex = bf.getInt();
        keyBlock.keyVersion = bf.getInt();

        bf.get(keyBlock.nonce);
        bf.get(keyBlock.iv);
        bf.get(keyBlock.salt);
        bf.get(keyBlock.tag);
        bf.get(keyBlock.header);

        return keyBlock;
    }
}
