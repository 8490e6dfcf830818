package com.xxx.framework.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels, rounded to the nearest pixel.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + .5f);
    }

    /**
     * Uses the system display metrics, for callers without a context.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + .5f);
    }
}
