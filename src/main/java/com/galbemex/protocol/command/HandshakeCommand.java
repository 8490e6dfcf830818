/*
 * Packet with command id 1, built by CommandFactory from received bytes.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;

/**
 * 通过二进制数据，创建握手命令
 */
public class HandshakeCommand extends Packet {

	public HandshakeCommand(byte[] data) {
		super((short) 1,data);
	}
}
