/*
 * Packet with id 10, also built by CommandFactory from received bytes. onClose writes onOpen's
 * output, then a 1, then 0xBC.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

import java.nio.ByteBuffer;

public class SetFlagCommand extends Packet {

    public SetFlagCommand() {
        super((short) 10);
    }

    public SetFlagCommand(byte[] data) {
        super((short) 10, data);
    }

    @Override
    public byte[] onClose() {
        // Six bytes leave four for onOpen; a longer result overflows.
        ByteBuffer bf = ByteBuffer.allocate(6);
        bf.put(onOpen());
        bf.put((byte) 1);
        bf.put((byte) 0xBC);
        return bf.array();
    }
}
