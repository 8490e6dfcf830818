package com.velberia.airpurifier.stats;

import android.view.View;

public interface FloatWindowView {

    /**
     * show window
     */
    void show();

    /**
     * set click listener
     */
    void setClickListener( View.OnClickListener clickListener );

    /**
     * set text of a view in the float window
     */
    void setText( int type, CharSequence str );
}
