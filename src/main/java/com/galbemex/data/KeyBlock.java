/*
 * Plain holder of preallocated, zero-filled byte arrays of fixed sizes (16, 18, 32 and 64 bytes)
 * plus two int fields, with no behaviour of its own.
 */
package com.galbemex.data;

public class KeyBlock {
    public byte[] publicKey = new byte[32];
    public byte[] privateKey = new byte[32];
    public byte[] sharedKey = new byte[32];
    public byte[] signature = new byte[32];
    public byte[] certificate = new byte[64];
    public byte[] nonce = new byte[16];
    public byte[] iv = new byte[16];
    public byte[] salt = new byte[16];
    public byte[] tag = new byte[16];
    public byte[] header = new byte[18];

    public int keyIndex;
    public int keyVersion;
}
