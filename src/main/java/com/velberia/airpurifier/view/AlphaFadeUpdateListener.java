/*
 * Runs the fade-in stage of an IntegralItem. On each frame it sets the number alpha from the
 * 0-to-1 progress. Up to 80% it also grows the ring and fades in the text, and after that it fades
 * in the glow.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

	class AlphaFadeUpdateListener implements AnimatorUpdateListener{
	    final IntegralItem owner;

	    AlphaFadeUpdateListener(IntegralItem integralItem) {
			owner = integralItem;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
	    	float animProgress = (Float)animation.getAnimatedValue();
	
            // 数字淡入
	        owner.numberAlpha = (int) (animProgress * 255);
	        
	        // 前 80% 外圈放大、文字淡入，之后 glowDrawable 淡入
            float animProgress2 = animProgress * 1.25f;
            // The progress times 1.25 passes 1 only after 80%, and the glow then climbs over the
            // last fifth. For example, progress 0.9 gives 1.125, which gives a glow alpha of 127.
            // At exactly 0.8 the value is 1, so the else branch sets the ring scale to 1 and the
            // text alpha to 255.
            if(animProgress2 > 1) {
    	        owner.glowAlpha = (int) (255.0f*(animProgress2-1)/(1-0.75f));
            }
            else
        	{
		        // The ring starts at the inner ring's width as a fraction of the outer ring's, so
		        // it grows from the inner ring's size up to full size.
		        float startRatio = ((float)owner.view.innerRingDrawable.getIntrinsicWidth())/((float)owner.view.outerRingDrawable.getIntrinsicWidth());
            	owner.ringScale = startRatio + (1-startRatio) * (animProgress2);
		        owner.textAlpha = (int) (255.0f * animProgress2);
        	}
	    }
	}
