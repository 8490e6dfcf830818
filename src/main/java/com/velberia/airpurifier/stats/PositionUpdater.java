/*
 * Moves the float window vertically to each animated value. When y is unchanged it skips
 * updateViewLayout, so repeated values such as the final 0 cost nothing.
 */
package com.velberia.airpurifier.stats;

import android.animation.ValueAnimator;

class PositionUpdater implements ValueAnimator.AnimatorUpdateListener {
    final FloatWindowLayout owner;

    PositionUpdater( FloatWindowLayout owner ) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation ) {
        final int newY = ( Integer ) animation.getAnimatedValue();
        if ( owner.layoutParams.y != newY ) {
            owner.layoutParams.y = newY;
            owner.windowManager.updateViewLayout( owner, owner.layoutParams );
        }
    }
}
