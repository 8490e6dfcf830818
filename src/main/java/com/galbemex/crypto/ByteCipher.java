package com.galbemex.crypto;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block encryption of raw bytes: AES in ECB mode. The key is used as its first 16 bytes (shorter
 * keys are filled up with zeros) and the data is filled up with zeros to whole 16-byte blocks, so
 * a 16-byte handshake key stays 16 bytes long.
 */
public class ByteCipher {

    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
