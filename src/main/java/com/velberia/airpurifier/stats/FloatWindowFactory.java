/*
 * Builds float windows backed by FloatWindowLayout: either with the default air-quality
 * notification layout or with a caller-given layout resource.
 */
package com.velberia.airpurifier.stats;

import android.content.Context;

import com.galbemex.R;

public final class FloatWindowFactory {

    /**
     * create a float window
     */
    public static FloatWindowView createFloatWindow( Context context ) {
        return createFloatWindowWithLayout( context, R.layout.notify_float_window_air_quality_order );
    }

    /**
     * create  a float window with layout
     */
    public static FloatWindowView createFloatWindowWithLayout( Context context, int layoutId ) {
        return new FloatWindowLayout( context, layoutId );
    }
}
