/*
 * Copies each animated Float into MotorCardView.powerRatio, which MotorCardRotateUpdater
 * multiplies into every rotation step.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;

class MotorCardDecelUpdater implements ValueAnimator.AnimatorUpdateListener {
    final MotorCardView owner;

    MotorCardDecelUpdater(MotorCardView motorCardView) {
        this.owner = motorCardView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        owner.powerRatio = (Float) animation.getAnimatedValue();
    }
}
