package com.velberia.airpurifier.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ProgressBounceAnimation extends Animation {
    private float from;
    private float to;
    private float amplitude;
    private float offset;

    final CircleProgressViewFilterWithAnimation view;

    /**
     * Animates an offset from 0 towards {@code toPercent - fromPercent}, overshooting
     * slightly before settling on it.
     *
     * @param fromPercent      The starting value.
     * @param toPercent        The ending value.
     * @param duration         The time, in ms, to complete the animation
     */
    public ProgressBounceAnimation(CircleProgressViewFilterWithAnimation view, float fromPercent,
                                   float toPercent, float amplitude, int duration) {
        this.view = view;
        this.from = fromPercent;
        this.to = toPercent;
        this.amplitude = amplitude;
        this.setDuration(duration);
    }

    /**
     * Relative to fromPercent, not an absolute percent.
     */
    public float getOffset() {
        return offset;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // sine over 0..110 degrees, scaled so that it ends at exactly 1
        float scale = (float) (1.0 / Math.sin(1.9198622F));

        // sin(110°) ≈ 0.9397, so scale ≈ 1.064. The offset peaks near 1.064 × (to - from) at
        // interpolatedTime ≈ 0.82 (90°), then settles on exactly (to - from).
        offset = (float) (scale * Math.sin(1.9198622F * interpolatedTime)) * (to - from);
        // Redraws every frame so the view can read the new offset.
        view.invalidate();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
