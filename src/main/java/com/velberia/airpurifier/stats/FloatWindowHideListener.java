/*
 * Finishes a float window's hide animation: it clears the layout's animating flag, runs the
 * optional end callback, then removes the layout from its window manager.
 */
package com.velberia.airpurifier.stats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.cm.base.log.Logger;

class FloatWindowHideListener extends AnimatorListenerAdapter
{

    final FloatWindowLayout window;
    final AnimationCallback callback;
    /**
     * Used only in the log line.
     */
    final boolean vertical;

    FloatWindowHideListener(FloatWindowLayout layout, boolean isVertical, AnimationCallback endCallback)
    {
        super();
        window = layout;
        vertical = isVertical;
        callback = endCallback;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        Logger.debug("FloatWindow", "hide onAnimationEnd with vertical: " + vertical);
        window.animating = false;
        if (callback != null)
        {
            // The callback runs while the view is still attached, before removeView detaches it.
            callback.onAnimationEnd();
        }
        window.windowManager.removeView(window);
    }
}
