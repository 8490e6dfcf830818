package com.velberia.airpurifier.view;

import android.view.animation.Animation;

/**
 * Follows the ring's bounce animation; when it ends the ring is drawn once more so the arc rests
 * on the final sweep.
 */
class ProgressAnimationListener implements Animation.AnimationListener {
    final CircleProgressViewFilterWithAnimation view;

    ProgressAnimationListener(CircleProgressViewFilterWithAnimation view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
