/*
 * Runs when the slide-out started by a click on the float window finishes, and only then passes
 * the clicked view on to the window's click listener, if one is set.
 */
package com.velberia.airpurifier.stats;

import android.view.View;

class ClickCallback implements AnimationCallback {
    final FloatWindowLayout owner;
    final View view;

    ClickCallback( FloatWindowLayout owner, View view ) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationEnd() {
        if ( owner.clickListener != null ) {
            owner.clickListener.onClick( view );
        }
    }
}
