/*
 * Packet with id 12 whose onClose writes onOpen's output, 1 when enabled or 0 otherwise, then
 * 0xBC, in six bytes.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

import java.nio.ByteBuffer;

public class SetSwitchCommand extends Packet {

    private boolean enabled = false;

    public SetSwitchCommand(boolean on) {
        super((short) 12);
        enabled = on;
    }

    /**
     * The constructor CommandFactory uses; it leaves enabled false, so onClose writes 0.
     */
    public SetSwitchCommand(byte[] data) {
        super((short) 12, data);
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
