/*
 * Moves the sweep with the shine animator. The reveal width grows in proportion to progress up to
 * totalWidth, and the badge alpha rises over the first half of the progress; for example, 0.25
 * gives 127. After the halfway point the badge alpha is left as last set.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

	class RevealUpdateListener implements AnimatorUpdateListener{

	    final IntegralItem owner;

	    RevealUpdateListener(IntegralItem integralItem) {
			owner = integralItem;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float animProgress = (Float)animation.getAnimatedValue();

            owner.revealWidth = (int) (owner.totalWidth * animProgress);
            
            // illumination layer
            animProgress = animProgress*2;
            if(animProgress <= 1) {
                owner.badgeAlpha = (int) (255 * animProgress);
            }
	    }
	}
