/*
 * Drives DeviceCardLayout's marginBottom from an Integer animator: each frame shrinks
 * headerViewTwo's minimum height and moves the head to measuredHeight minus marginBottom, then
 * requests a header relayout.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;

import com.cm.base.log.Logger;

class PullHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    final DeviceCardLayout owner;

    PullHeightUpdater(DeviceCardLayout layout) {
        this.owner = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.owner.marginBottom = (Integer) animation.getAnimatedValue();
        // Minimum height is 204dp minus marginBottom in pixels, so a marginBottom equal to 60dp
        // leaves 144dp.
        this.owner.headerViewTwo.setMinimumHeight(this.owner.dpToPx(204.0F) - this.owner.marginBottom);
        Logger.log(DeviceCardLayout.TAG, "tmk onAnimationUpdate Off " + (this.owner.measuredHeight - this.owner.marginBottom) + " " + this.owner.marginBottom + " " + animation);
        this.owner.setHeadOffset(this.owner.measuredHeight - this.owner.marginBottom);
        this.owner.headerViewTwo.requestLayout();
    }
}
