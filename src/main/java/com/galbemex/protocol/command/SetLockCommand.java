/*
 * Packet with id 8 whose onClose writes onOpen's output, 1 when enabled or 0 otherwise, then 0xBC,
 * into six bytes.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

import java.nio.ByteBuffer;

public class SetLockCommand extends Packet {

    private boolean enabled = false;

    public SetLockCommand(boolean on) {
        super((short) 8);
        enabled = on;
    }

    /**
     * The constructor CommandFactory uses; it leaves enabled false, so onClose writes 0.
     */
    public SetLockCommand(byte[] data) {
        super((short) 8, data);
    }

    @Override
    public byte[] onClose() {
        ByteBuffer bf = ByteBuffer.allocate(6);
        bf.put(onOpen());
        if (!enabled)
            bf.put((byte) 0);
        else
            bf.put((byte) 1);
        bf.put((byte) 0xBC);
        return bf.array();
    }
}
