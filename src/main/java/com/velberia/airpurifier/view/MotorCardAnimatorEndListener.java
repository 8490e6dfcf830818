/*
 * Cancels the owning MotorCardView's rotationAnimator, if one exists, when the animation this
 * listener is attached to ends.
 */
package com.velberia.airpurifier.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class MotorCardAnimatorEndListener extends AnimatorListenerAdapter {
    final MotorCardView owner;

    MotorCardAnimatorEndListener(MotorCardView motorCardView) {
        this.owner = motorCardView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.rotationAnimator != null) {
            owner.rotationAnimator.cancel();
        }
    }
}
