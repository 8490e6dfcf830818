package com.galbemex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a device password into the key that is written to the purifier (cmd 24), checked by it
 * (cmd 22) and sent to the cloud when binding: the MD5 digest as 32 lower-case hex characters,
 * the length the device's password field holds.
 */
public class PasswordEncoder {

    public static String encode(byte[] password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
