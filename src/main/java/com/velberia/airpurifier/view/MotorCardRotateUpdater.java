/*
 * Advances MotorCardView's rotation each frame of a base-angle animator, adding the angle change
 * since the previous frame scaled by powerRatio and speedScale.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.text.TextUtils;

class MotorCardRotateUpdater implements ValueAnimator.AnimatorUpdateListener {
    final MotorCardView owner;

    MotorCardRotateUpdater(MotorCardView motorCardView) {
        this.owner = motorCardView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        owner.baseAngle = (Float) animation.getAnimatedValue();
        // Example: baseAngle 30, auxAngle 20, powerRatio 0.5, speedScale 2 adds 10 degrees.
        float increment = (owner.baseAngle - owner.auxAngle) * owner.powerRatio * owner.speedScale;
        owner.rotation += increment;
        owner.auxAngle = owner.baseAngle;
        owner.moveParticles = true;
        // Once faded out with center text shown, animations are cancelled instead of redrawn.
        if (owner.fadedOut && !TextUtils.isEmpty(owner.centerText)) {
            owner.cancelAnimations();
        } else {
            owner.postInvalidate();
        }
    }
}
