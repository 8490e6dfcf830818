/*
 * Redraws an IntegralIncreaseAnimView on each frame of a ValueAnimator by calling invalidate from
 * every update callback.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;

class AnimViewInvalidator implements ValueAnimator.AnimatorUpdateListener {
    final IntegralIncreaseAnimView view;

    AnimViewInvalidator(IntegralIncreaseAnimView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.view.invalidate();
    }
}
