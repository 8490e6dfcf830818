/*
 * Decodes a Base64 string into a Bitmap; the result is null when the decoded bytes are not an
 * image BitmapFactory can read.
 */
package com.velberia.airpurifier.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64Bitmap {
    public static Bitmap decode(String base64EncodedString) {
        byte[] data = Base64.decode(base64EncodedString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
