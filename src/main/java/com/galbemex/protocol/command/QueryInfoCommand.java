/*
 * Packet with id 9, also built by CommandFactory from bytes. onClose appends the byte 0xBC after
 * onOpen's output.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

import java.nio.ByteBuffer;

public class QueryInfoCommand extends Packet {

    public QueryInfoCommand() {
        super((short) 9);
    }

    public QueryInfoCommand(byte[] data) {
        super((short) 9, data);
    }

    @Override
    public byte[] onClose() {
        // Five bytes leave room for four from onOpen; a longer result overflows.
        ByteBuffer bf = ByteBuffer.allocate(5);
        bf.put(onOpen());
        bf.put((byte) 0xBC);
        return bf.array();
    }
}
