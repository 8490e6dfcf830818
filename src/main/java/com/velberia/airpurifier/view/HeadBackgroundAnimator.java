/*
 * Picks a blue, yellow or red background from the head layout's air level and shows it on two
 * stacked views, either at once or by cross-fading. The top view carries the outgoing drawable and
 * fades out, while the bottom one takes the new drawable and fades in. Both fades report back
 * here. When the fade-in ends, the alert point in the head controls is updated, and when the
 * fade-out ends, the top view is hidden.
 */
package com.velberia.airpurifier.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.galbemex.R;
import com.velberia.airpurifier.weather.AirLevel;
import com.velberia.airpurifier.stats.ViewUtils;

class HeadBackgroundAnimator implements Animation.AnimationListener {

    /**
     * Drawable chosen by the last updateBackground call. It is 0 before the first call, so the
     * first cross-fade starts the top view with no background.
     */
    private int backgroundRes;

    /**
     * 透明度1s完成
     */
    final long fadeDuration;

    /**
     * 红黄蓝 背景
     */
    private View topBackground;
    private View bottomBackground;

    final DeviceHeadLayout layout;
    private AlphaAnimation fadeIn, fadeOut;

    HeadBackgroundAnimator(final DeviceHeadLayout headView, View v) {

        this.layout = headView;

        fadeDuration = 1000;

        // background top means the current one shown, bottom means the next animation layer
        topBackground = ViewUtils.findView(v, R.id.device_head_background_top);
        bottomBackground = ViewUtils.findView(v, R.id.device_head_background_bottom);

        fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(fadeDuration);
        // setFillAfter keeps each view at its end alpha after the fade, so the bottom stays opaque
        // and the top stays transparent until it is hidden.
        fadeIn.setFillAfter(true);
        fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(fadeDuration);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(this);
        fadeIn.setAnimationListener(this);
    }

    public void updateBackground(boolean refresh) {

        AirLevel conclusion = layout.getPmLevel();

        // Saved before the switch so crossFade knows what to fade from. A level not listed below
        // leaves backgroundRes unchanged, so nothing animates.
        int lastBackground = backgroundRes;

        switch (conclusion) {
            case NONE:
            case GREAT:
                backgroundRes = R.drawable.bg_shape_blue;
                break;
            case GOOD:
            case MILD:
                backgroundRes = R.drawable.bg_shape_yellow;
                break;
            case MODERATE:
            case SEVERE:
            case SERIOUS:
                backgroundRes = R.drawable.bg_shape_red;
                break;
        }

        // refresh skips the animation: the new drawable goes straight to the bottom view, and the
        // alert point is updated here because no onAnimationEnd will do it.
        if (refresh) {
            bottomBackground.setBackgroundResource(backgroundRes);
            layout.headControls.updateAlertPoint(backgroundRes == R.drawable.bg_shape_red);
        }
        else
            crossFade(lastBackground, backgroundRes);
    }

    private void crossFade(int last, int animation) {
        // Equal drawables mean no fade, so onAnimationEnd never runs and the alert point keeps its
        // current state.
        if (last != animation) {
            topBackground.setBackgroundResource(last);
            topBackground.setVisibility(View.VISIBLE);

            bottomBackground.setBackgroundResource(animation);

            topBackground.startAnimation(fadeOut);
            bottomBackground.startAnimation(fadeIn);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both animations share this listener, so identity tells them apart.
        if (animation == fadeIn) {
            layout.headControls.updateAlertPoint(backgroundRes == R.drawable.bg_shape_red);
        }
        else if (animation == fadeOut)
            topBackground.setVisibility(View.GONE);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
