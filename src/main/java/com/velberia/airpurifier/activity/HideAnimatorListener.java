/*
 * Sets the activity's integral view to GONE once its animation ends, so the view no longer takes
 * layout space.
 */
package com.velberia.airpurifier.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAnimatorListener extends AnimatorListenerAdapter {

    final ActivityDeviceList activity;

    HideAnimatorListener(ActivityDeviceList activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.integralView.setVisibility(View.GONE);
    }

}
