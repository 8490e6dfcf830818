/*
 * Packet with id 18 whose onClose writes onOpen's output, a flag byte and 0xBC into six bytes. For
 * the same boolean, the flag is the opposite of what SetLockCommand sends.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

import java.nio.ByteBuffer;

public class SetChildLockCommand extends Packet {

    private boolean enabled = false;

    public SetChildLockCommand(boolean on) {
        super((short) 18);
        enabled = on;
    }

    @Override
    public byte[] onClose() {
        ByteBuffer bf = ByteBuffer.allocate(6);
        bf.put(onOpen());
        // inverted flag: enabled is sent as 0
        if (enabled)
            bf.put((byte) 0);
        else
            bf.put((byte) 1);
        bf.put((byte) 0xBC);
        return bf.array();
    }
}
