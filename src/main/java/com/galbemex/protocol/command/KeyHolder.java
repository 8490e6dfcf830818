/*
 * Pairs a zero-filled 16-byte array with the ResultHolder that created it.
 */
package com.galbemex.protocol.command;

/**
 * 结果附带的 16 字节缓冲区
 */
public class KeyHolder {

    final ResultHolder owner;
    byte[] key = null;

    public KeyHolder(ResultHolder owner) {
        this.owner = owner;
        key = new byte[16];
    }
}
