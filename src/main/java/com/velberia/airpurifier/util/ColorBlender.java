/*
 * Blends two packed ARGB colours one channel at a time.
 */
package com.velberia.airpurifier.util;

public class ColorBlender {

    /**
     * Ratio 0 yields from and ratio 1 yields to, whichever colour is the larger int.
     */
    public static int blend(int from, int to, float ratio) {
        return blendArgb(from, to, ratio);
    }

    private static int blendArgb(int from, int to, float ratio) {
        // The 0xFF mask drops the sign bits that >> copies in when alpha is 0x80 or more.
        int a = blendChannel((from>>24)&0xFF, (to>>24)&0xFF, ratio);
        int r = blendChannel((from>>16)&0xFF, (to>>16)&0xFF, ratio);
        int g = blendChannel((from>>8)&0xFF, (to>>8)&0xFF, ratio);
        int b = blendChannel((from>>0)&0xFF, (to>>0)&0xFF, ratio);
        return (a<<24) | (r<<16) | (g<<8) | (b<<0);
    }

    private static int blendChannel(int ca, int cb, float ratio) {
        // Adding 0.5 before the int cast rounds the step: ca 0, cb 255, ratio 0.5 gives 128, and
        // so does ca 255, cb 0. Each channel stays within 0 to 255 only while ratio is between 0
        // and 1.
        int channel = (int)((cb - ca) * ratio + 0.5);
        return ca + channel;
    }
}
