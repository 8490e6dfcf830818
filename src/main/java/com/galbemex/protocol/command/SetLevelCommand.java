/*
 * Packet with id 19. onClose sends the level as one byte between onOpen's output and 0xBC.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

import java.nio.ByteBuffer;

public class SetLevelCommand extends Packet {

    private int level = 0;

    public SetLevelCommand(int level) {
        super((short) 19);
        this.level = level;
    }

    @Override
    public byte[] onClose() {
        ByteBuffer bf = ByteBuffer.allocate(6);
        bf.put(onOpen());
        // Only the low 8 bits survive, so 300 is sent as 44.
        bf.put((byte) this.level);
        bf.put((byte) 0xBC);
        return bf.array();
    }
}
