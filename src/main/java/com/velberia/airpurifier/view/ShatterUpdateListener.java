package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

	class ShatterUpdateListener implements AnimatorUpdateListener {
	    final IntegralItem owner;

	    ShatterUpdateListener(IntegralItem integralItem) {
			owner = integralItem;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float animProgress = (Float)animation.getAnimatedValue();

			// make items smaller all the time
			owner.scale = 1 - animProgress;

			// make items more and more faded
			int tmpAlpha = (int)(255 * (1-animProgress / 0.5f));
			if(tmpAlpha < 0) {
				// nothing
			} else {
				owner.badgeAlpha = owner.glowAlpha = owner.alpha = tmpAlpha;
			}
	        
			// make items spread out to near

			int tmpBaseX = owner.view.baseX;
			// 向上移到距顶部 10 * sizeFactor 处，x 按三次曲线右移
			int itemMaxBaseY = (int) (owner.view.baseY - 10 * owner.view.sizeFactor);
			int itemBaseY = (int) (animProgress * itemMaxBaseY);
			owner.centerY = owner.view.baseY - itemBaseY;
			// y rises linearly from baseY to 10 * sizeFactor. x follows the cube of that rise, so
			// it drifts right slowly, then fast, ending at 2 * baseX; at half progress x is about
			// 1.125 * baseX.
			owner.centerX = (int) (tmpBaseX * (Math.pow(itemBaseY,3) / Math
					.pow(itemMaxBaseY,3)))
					+ owner.view.baseX;
		}
	}
