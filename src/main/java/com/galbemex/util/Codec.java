package com.galbemex.util;

import android.util.Base64;

/**
 * Text form of raw device bytes in cloud messages (the 20 status bytes of a status_feed, the
 * faults of a status_faults): Base64.
 */
public class Codec {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
