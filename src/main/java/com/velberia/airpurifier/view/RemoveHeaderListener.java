/*
 * Detaches the second spacer header when the power-on animation ends, including when the animation
 * is cancelled.
 */
package com.velberia.airpurifier.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RemoveHeaderListener extends AnimatorListenerAdapter {
    final DeviceCardLayout owner;

    RemoveHeaderListener(DeviceCardLayout cardLayout) {
        owner = cardLayout;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        owner.listView.removeHeaderView(owner.headerViewTwo);
    }
}
