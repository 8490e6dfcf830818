package com.velberia.airpurifier.view;

import android.animation.Animator;

import java.util.List;

/**
 * Wraps startAnimation as a Runnable so it can run later. It holds the given list references
 * and listener, not copies.
 */
class AnimationStarter implements Runnable {
    final IntegralIncreaseAnimView view;
    final List sourceItems;
    final List targetItems;
    final Animator.AnimatorListener listener;

    AnimationStarter(IntegralIncreaseAnimView view, List list, List list1, Animator.AnimatorListener listener) {
        this.view = view;
        this.sourceItems = list;
        this.targetItems = list1;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.view.startAnimation(this.sourceItems, this.targetItems, this.listener);
    }
}
