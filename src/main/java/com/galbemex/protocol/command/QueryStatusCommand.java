/*
 * Packet with id 4, also built by CommandFactory from received bytes. onClose appends 0xBC after
 * onOpen's output.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

import java.nio.ByteBuffer;

/**
 * 通过二进制数据，创建查询状态命令
 */
public class QueryStatusCommand extends Packet {

    public QueryStatusCommand() {
        super((short) 4);
    }

    public QueryStatusCommand(byte[] data) {
        super((short) 4, data);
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
