/*
 * After a float window's show animation ends, makes the window clickable and schedules it to slide
 * out after 5000 ms.
 */
package com.velberia.airpurifier.stats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.cm.base.log.Logger;

class FloatWindowShowListener extends AnimatorListenerAdapter
{
	final FloatWindowLayout window;

	FloatWindowShowListener(FloatWindowLayout layout)
	{
		super();
		window = layout;
	}

	@Override
	public void onAnimationEnd(Animator animator)
	{
		Logger.debug("FloatWindow", "show onAnimationEnd");
		window.animating = false;
		window.setClickable(true);
		window.dismissRunnable = new Runnable()
		{
			public void run()
			{
				// Targets minus the layout height and passes no end callback.
				window.slideOutWithCallback(0, -window.layoutParams.height, null);
			}
		};
		window.postDelayed(window.dismissRunnable, 5000L);
	}
}
