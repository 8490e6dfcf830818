/*
 * Applies each frame of the power-on animation. The value becomes the bottom margin, the second
 * spacer shrinks to 204 dp minus it, and the head becomes the measured height minus it. With 204
 * dp = 612 px and height 1920, the value 306 gives a 306 px spacer and a 1614 px head.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

import com.cm.base.log.Logger;

class PowerOnUpdateListener implements AnimatorUpdateListener {
    final DeviceCardLayout owner;

    PowerOnUpdateListener(DeviceCardLayout cardLayout) {
        owner = cardLayout;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int current = (Integer) animation.getAnimatedValue();
        owner.marginBottom = current;
        owner.headerViewTwo.setMinimumHeight(owner.dpToPx(204) - current);
        Logger.debug(DeviceCardLayout.TAG, "dbg onAnimationUpdate On " + (owner.measuredHeight-current) + " " + current + " " + animation);
        owner.setHeadOffset(owner.measuredHeight-current);
        owner.headerViewTwo.requestLayout();
    }

}
