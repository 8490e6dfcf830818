/*
 * Copies each frame's image animator value into the item's icon scale. The overshoot interpolator
 * lets it rise briefly above 1.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

	class ItemViewUpdater implements AnimatorUpdateListener {
	    final IntegralItem onwer;

	    ItemViewUpdater(IntegralItem integralItem) {
			onwer = integralItem;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			onwer.iconScale = ((Float)animation.getAnimatedValue()).floatValue();
		}
		
	}
