/*
 * Runs on the UI thread from show(). It copies the stored texts into their views, adds the window
 * with its prepared layout params, and slides it from -offset to 0.
 */
package com.velberia.airpurifier.stats;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;

class ShowFloatTask implements Runnable {
    final FloatWindowLayout owner;
    final int offset;

    ShowFloatTask( FloatWindowLayout owner, int offset ) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public void run() {
        Set<Map.Entry> entries = owner.pendingTexts.entrySet();
        for ( Map.Entry entry : entries ) {
            View view = (View) entry.getKey();
            CharSequence text = (CharSequence) entry.getValue();

            if ( view instanceof TextView ) {
                ( ( TextView ) view ).setText( text );
            }
            else if ( view instanceof EditText ) {
                ( ( EditText ) view ).setText( text );
            }
        }

        // The view is added only after its texts are set, so the first frame already shows them.
        owner.windowManager.addView( owner, owner.layoutParams );
        owner.animateIn( -offset, 0 /* Hit the top. */ );
    }
}
