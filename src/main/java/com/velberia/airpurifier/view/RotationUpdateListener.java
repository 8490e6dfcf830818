/*
 * Turns the outer ring as the rotation animator runs, so progress from 0 to 1 maps to 0 to 25.5
 * degrees over its 1700 ms.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

class RotationUpdateListener implements AnimatorUpdateListener{
	
    final IntegralItem onwer;

    RotationUpdateListener(IntegralItem integralItem) {
		onwer = integralItem;
	}
    @Override
	public void onAnimationUpdate(ValueAnimator animation) {
    	float animProgress = (Float)animation.getAnimatedValue();
		// 1700ms 内每秒旋转 15 度
        onwer.rotation = (1700*animProgress/1000)*15;
	}
    
}
