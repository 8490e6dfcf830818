/*
 * Reads a received payload back as text in the platform default charset.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.WifiCmdPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取名称结果
 */
public class ReadNameResult {

    private WifiCmdPacket packet = null;

    public ReadNameResult() {
        this.packet = new WifiCmdPacket((short) 48);
        this.packet.sequence = 0;
    }

    public ReadNameResult(WifiCmdPacket packet) {
        this.packet = packet;
    }

    public String getString() {
        // The buffer holds dataLength bytes, so missing data is zero-filled and any trailing NUL
        // bytes stay in the returned string.
        ByteBuffer str = ByteBuffer.allocate(packet.dataLength);
        str.order(ByteOrder.LITTLE_ENDIAN);
        str.put(this.packet.data);
        return new String(str.array());
    }
}
