/*
 * Copies each animated Float into MotorCardView.powerRatio, the factor scaling every rotation step
 * in MotorCardRotateUpdater.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;

class MotorCardSpeedUpdater implements ValueAnimator.AnimatorUpdateListener {
    final MotorCardView owner;

    MotorCardSpeedUpdater(MotorCardView motorCardView) {
        this.owner = motorCardView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        owner.powerRatio = (Float) animation.getAnimatedValue();
    }
}
