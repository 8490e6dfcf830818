/*
 * Packet with id 22 whose onClose writes onOpen's output, then 1 when enabled or 0 otherwise, then
 * 0xBC, in a 6-byte buffer.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

import java.nio.ByteBuffer;

public class SetAutoCommand extends Packet {

    private boolean enabled = false;

    public SetAutoCommand(boolean on) {
        super((short) 22);
        enabled = on;
    }

    @Override
    public byte[] onClose() {
        ByteBuffer bf = ByteBuffer.allocate(6);
        bf.put(onOpen());
        if (enabled)
            bf.put((byte) 1);
        else
            bf.put((byte) 0);
        bf.put((byte) 0xBC);
        return bf.array();
    }
}
