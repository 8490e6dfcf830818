package com.velberia.airpurifier.view;

import android.view.animation.Animation;

/**
 * Listens to the progress bounce of one CircleProgressViewFilterWithAnimation. When the bounce
 * ends, the view is drawn once more so the arc rests on the final angle.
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
