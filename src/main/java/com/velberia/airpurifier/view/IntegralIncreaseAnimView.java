/*
 * Plays an animation for a list of integer changes with titles, building one IntegralItem per
 * change and drawing each item in onDraw. startAnimation builds the items and an AnimatorSet. That
 * set runs a 0-to-1 ValueAnimator, whose updates go to AnimViewInvalidator, together with each
 * item's own set, with items staggered by 2160ms. Drawables, paints, the offscreen bitmap with its
 * canvas, and the centre point baseX/baseY are package-visible fields.
 */
package com.velberia.airpurifier.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galbemex.R;

import java.util.List;

public class IntegralIncreaseAnimView extends View {
    private final String TAG = IntegralIncreaseAnimView.class.getSimpleName();

    private final int initialDuration = 400, moveDuration = 400, scaleDuration = 400, riseDuration = 800;
    private final int startOffset = 200;
    private final int holdDuration = 600;
    private final float lineScale = 0.5f;
    private final int totalDuration = 1700;

    float sizeFactor;
    Paint basePaint, clearPaint, srcAtopPaint, textPaint, subtitlePaint;

    Drawable iconDrawable, innerRingDrawable, outerRingDrawable, glowDrawable, badgeOverlayDrawable, badgeDrawable;
    Bitmap bitmap;
    Canvas bitmapCanvas;
    int baseX, baseY;
    private IntegralItem[] items;
    private AnimatorSet animatorSet;
    private Context context;

    public IntegralIncreaseAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntegralIncreaseAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDrawables();
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The centre comes from the first measure that gives a non-zero size and is kept
        // afterwards, even if the view is later resized.
        if (baseX==0 || baseY==0) {
            baseX = getMeasuredWidth()/2;
            baseY = getMeasuredHeight()/2;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bitmap is recycled on detach, so a reattached view needs a fresh one at the icon's
        // intrinsic size.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is created in the constructor and rebuilt on reattach after being recycled here.
        if (bitmap!=null) {
            bitmap.recycle();
        }
    }

    public void startDelayed(List<Integer> changes, List<String> titles, Animator.AnimatorListener listener) {
        // Defers the start by 100ms through an AnimationStarter posted to this view.
        postDelayed(new AnimationStarter(this, changes, titles, listener), 100);
    }

    /**
     * changes and titles are paired by index, so titles needs at least as many entries as changes.
     */
    public void startAnimation(List<Integer> changes, List<String> titles, Animator.AnimatorListener listener) {
        animatorSet = new AnimatorSet();
        items = new IntegralItem[changes.size()];
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        int allTime = changes.size() * 2500;
        // The duration is 2500ms per item minus 240ms for each item after the first, so three
        // items give 7500 - 480 = 7020ms. With an empty list the loop never adds this animator, so
        // the set starts with nothing in it.
        va.setDuration(-240 * (changes.size() - 1) + allTime);
        va.addUpdateListener(new AnimViewInvalidator(this));
        for (int i = 0; i < changes.size(); i++) {
            IntegralItem item = new IntegralItem(this, changes.get(i), titles.get(i));
            items[i] = item;
            // Each pass ties the same shared animator to one more item set, so all of them run
            // together and differ only by the start delay set next; the third item begins 4320ms
            // in.
            animatorSet.play(va).with(items[i].getAnimatorSet());
            items[i].animatorSet.setStartDelay(i * 2160);
        }
        if (listener!=null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    private void initDrawables() {
        sizeFactor = context.getResources().getDisplayMetrics().density;
        iconDrawable = context.getResources().getDrawable(R.drawable.integral_gold);
        innerRingDrawable = context.getResources().getDrawable(R.drawable.integral_gold_edge);
        outerRingDrawable = context.getResources().getDrawable(R.drawable.integral_light);
        glowDrawable = context.getResources().getDrawable(R.drawable.integral_star1);
        badgeOverlayDrawable = context.getResources().getDrawable(R.drawable.integral_star2);
        badgeDrawable = context.getResources().getDrawable(R.drawable.integral_highlight);
        bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    private void initPaints() {
        basePaint = new Paint();
        basePaint.setColor(0xffe82600);
        basePaint.setAntiAlias(true);
        basePaint.setTextAlign(Paint.Align.LEFT);
        textPaint = new Paint(basePaint);
        textPaint.setTextSize(12 * sizeFactor);

        subtitlePaint = new Paint(basePaint);
        subtitlePaint.setColor(0xffa87154);
        subtitlePaint.setTextSize(10 * sizeFactor);
        clearPaint = new Paint(basePaint);
        // CLEAR erases whatever it draws over, and SRC_ATOP draws only where the destination
        // already has pixels.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        srcAtopPaint = new Paint();
        srcAtopPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until startAnimation has built the items.
        if (items == null)
            return;
        for (IntegralItem item : items) {
            item.draw(canvas);
        }
    }

    /**
     * Half the line height minus (descent - leading), in integer arithmetic: ascent -20, descent 5
     * and leading 0 give 25/2 - 5 = 12 - 5 = 7.
     */
    final int fontAscent(Paint.FontMetricsInt fm) {//基线偏移量
        return (fm.descent-fm.ascent)/2 - (fm.descent-fm.leading);
    }
}
