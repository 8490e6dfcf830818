/*
 * Packet with command id 3, built by CommandFactory from received bytes.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

/**
 * 通过二进制数据，创建数据请求命令
 */
public class RequestCommand extends Packet {

    public RequestCommand(byte[] data) {
        super((short) 3, data);
    }
}
