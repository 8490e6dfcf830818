package com.velberia.airpurifier.stats;

interface AnimationCallback {
    /**
     * indicate animator completed
     */
    void onAnimationEnd();
}
