/*
 * Copies each frame's text-scale value into the item, and draw uses it to scale the "+N" number
 * about the item centre.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

	class TextScaleUpdateListener implements AnimatorUpdateListener {
	    final IntegralItem owner;

	    TextScaleUpdateListener(IntegralItem integralItem) {
			owner = integralItem;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			owner.textScale = ((Float)animation.getAnimatedValue()).floatValue();
		}
	}
