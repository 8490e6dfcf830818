package com.galbemex.util;

import android.util.Base64;

/**
 * The text form in which the cloud carries a purifier's raw bytes: its 20-byte status and faults
 * (device list, push messages) and the inner commands sent through the cloud. Base64.
 */
public class Codec {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
