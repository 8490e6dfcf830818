/*
 * Packet with id 23. onClose writes onOpen's output, a 1 and the final byte 0xBC into a 6-byte
 * buffer.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

import java.nio.ByteBuffer;

public class ResetCommand extends Packet {

    public ResetCommand() {
        super((short) 23);
    }

    @Override
    public byte[] onClose() {
        ByteBuffer bf = ByteBuffer.allocate(6);
        bf.put(onOpen());
        bf.put((byte) 1);
        bf.put((byte) 0xBC);
        return bf.array();
    }
}
