/*
 * On each animation frame, copies the animated Integer into the float window's y or x layout
 * position and pushes that position to the window manager.
 */
package com.velberia.airpurifier.stats;

import android.animation.ValueAnimator;

class WindowPositionListener implements ValueAnimator.AnimatorUpdateListener
{
	final boolean vertical;
	final FloatWindowLayout window;

	WindowPositionListener(FloatWindowLayout layout, boolean isVertical)
	{
		super();
		window = layout;
		vertical = isVertical;
	}

	public void onAnimationUpdate(ValueAnimator animator)
	{
		int val = ((Integer) animator.getAnimatedValue()).intValue();
		int oldVal = vertical ? window.layoutParams.y : window.layoutParams.x;
		// Skipping equal values avoids a layout update when the frame did not move the window.
		if (oldVal != val)
		{
			if (vertical)
			{
				window.layoutParams.y = val;
			} else
			{
				window.layoutParams.x = val;
			}
			window.windowManager.updateViewLayout(window, window.layoutParams);
		}
	}
}
