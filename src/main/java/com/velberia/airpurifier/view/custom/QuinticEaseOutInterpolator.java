/*
 * Quintic ease-out: (t-1)^5 + 1 runs from 0 to 1, slowing toward the end.
 */
package com.velberia.airpurifier.view.custom;

import android.view.animation.Interpolator;

final class  QuinticEaseOutInterpolator
    implements Interpolator
{
    public float getInterpolation(float t){
        t--;
        return t * (t * t * t * t) + 1.0F;
    }
}
