/*
 * Packet with command id 2, built by CommandFactory from received data bytes.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

/**
 * 通过二进制数据，创建获取数据命令
 */
public class FetchDataCommand extends Packet {

    public FetchDataCommand(byte[] data) {
        super((short) 2, data);
    }
}
