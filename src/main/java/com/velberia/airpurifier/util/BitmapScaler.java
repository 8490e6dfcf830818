package com.velberia.airpurifier.util;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a size in pixels. The result is always a new bitmap, so the caller may recycle
 * the source.
 */
public class BitmapScaler {

    public static Bitmap scale(Bitmap source, float width, float height) {
        int w = Math.max(1, Math.round(width));
        int h = Math.max(1, Math.round(height));
        if (source.getWidth() == w && source.getHeight() == h) {
            return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return Bitmap.createScaledBitmap(source, w, h, true);
    }
}
