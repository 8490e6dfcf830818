/*
 * Draws an air-purifier status card: a large indoor reading with unit and level label, a separator
 * line, a coloured outdoor pill, two counter-rotating motor images and haze particles drifting
 * toward the centre, plus a compact top-left reading that takes over as the card is swiped.
 * setState turns numeric strings into level labels, colours and particle counts through the
 * resource threshold arrays, maps a fan level to a speed factor, then either jumps to the power
 * state or starts a ramp toward it. onDraw reads powerRatio, rotation and baseAngle on every
 * frame, and start and stop pause and resume the animators. setMoveProgress cross-fades the two
 * layers by rewriting the alpha of paints and drawables that both layers share.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.velberia.airpurifier.AirPurifierApp;

import java.util.Random;

public class MotorCardView extends View {

    private static final String TAG = MotorCardView.class.getSimpleName();

    private String detectingText;

    private boolean paused;
    /**
     * Flat store of particle triples: x, y and a size index from 0 to 6. An x of Float.MAX_VALUE
     * marks a slot that has not been placed yet.
     */
    private float[] particles;
    /**
     * Number of triples drawn each frame, set through particleRangeFor to 0, 300 or 600. It starts
     * at 0, so no particles show until a numeric reading arrives.
     */
    private int particleRange;

    /**
     * Pixels per dp, multiplied into every text size and into the small reading's offsets.
     */
    private float density;

    private Paint valuePaint;

    private Paint labelPaint;

    private Paint linePaint;

    private Paint pillPaint;

    private Context context;

    private String[] levelLabels;

    /**
     * Read in order by indexOfLevel. The index it returns picks both the label in levelLabels and
     * the colour in levelColors.
     */
    private int[] levelThresholds;

    private int[] levelColors;

    String centerText;

    private String subText;

    private String outdoorText;

    private String unitText;

    int centerX;

    int centerY;

    int radius;

    boolean fadedOut;

    /**
     * Starts at 0, so the compact reading stays hidden until setMoveProgress raises it.
     */
    private int secondaryAlpha;

    float rotation = 0;

    float auxAngle = 0;

    float baseAngle = 0;

    float powerRatio = 0;

    /**
     * Factor from setSpeedLevel on the per-pass particle step. It keeps its last value when an
     * unknown level arrives.
     */
    float speedScale = 1.0F;

    /**
     * Starts at 255, so a first setMoveProgress call with any other value counts as a change and
     * computes the alphas.
     */
    private float moveProgress = 255;

    /**
     * Alpha of the main layer. While it is 0 or below, onDraw skips that layer and onTouchEvent
     * ignores touches.
     */
    private int primaryAlpha = 255;

    private Random random;

    private Drawable motorInside;

    private Drawable motorOutside;

    private Drawable questionMarkBig;

    private Drawable questionMark;

    private Drawable loadingBigIcon;

    private Drawable loadingIcon;
    /**
     * 感叹号
     */
    private Drawable exclamationMarkBig;
    private Drawable exclamationMark;
    private Drawable motorHaze;

    private PowerState powerState = PowerState.POWER_OFF;

    /**
     * When true, the next drawParticles pass advances each particle once and then clears the flag.
     */
    boolean moveParticles;

    private String unknownText;

    /**
     * A centerText equal to one of these symbols is drawn as an icon instead of as text.
     */
    private String questionSymbol = "?";
    private String exclamationSymbol = "!";

    OnTapListener clickListener;

    private ValueAnimator powerOnAnimator;

    private ValueAnimator powerOffAnimator;

    private GestureDetector gestureDetector;
    ValueAnimator rotationAnimator;
    /**
     * Set in the field initializer so it already exists when the constructor calls
     * initGestureDetector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new MotorCardGestureListener(this);

    /**
     * Labels are updated first because updateLabels also picks particleRange and may replace
     * centerText. Speed is set next, then power. With immediate true, powerRatio jumps straight to
     * 0 or 1; otherwise a change starts a ramp of up to 3 s. postInvalidate lets callers use this
     * from outside the UI thread.
     */
    public void setState(PowerState state, String indoorValue, String outdoorValue, int speedLevel, boolean immediate) {
        updateLabels(state, indoorValue, outdoorValue);
        setSpeedLevel(speedLevel);
        if (immediate) {
            applyPowerState(state);
        } else {
            setPowerState(state);
        }
        postInvalidate();
    }

    // powerState is the target state the card settle at

    // baseAngle controls the angle the card rotated

    // powerRatio controls the speed of rotation, between 0 and 1

    // fadedOut controls whether the first page is faded out, when the whole card moved out

    private boolean initScrollX(float x) {
        // Returns true only when the value changed, which lets setMoveProgress skip redundant
        // alpha updates and redraws.
        if(moveProgress!=x){
            moveProgress = x;
            return true;
        }
        return false;
    }

    public void setMoveProgress(float x) {
        if (initScrollX(x) == true) {
            // The main layer fades as 1 − 1.5x and the compact layer rises as 3x − 2. At x = 0.5,
            // primary is 63 and secondary is −127, so the compact layer is hidden. At x = 1 the
            // compact layer is 255 and the main one is negative. The main layer is gone by x =
            // 2/3, where the compact one begins.
            primaryAlpha = (int) ((1.0F - x * 3 / 2.0F) * 255);
            secondaryAlpha = (int) (((x * 3) - 2.0F) * 255);
            updateFade(x);
            postInvalidate();
            return;
        }
        return;
    }

    /**
     * Resumes after stop by applying the stored power state with no ramp, so an ON card restarts
     * rotation at full ratio. It does nothing when not paused.
     */
    public void start() {
        Logger.log(TAG, "onStart ");
        if (paused) {
            paused = false;
            applyPowerState(powerState);
            return;
        }
    }

    /**
     * Sets paused so later state changes are only recorded, then cancels all three animators. A
     * repeated call does nothing.
     */
    public void stop() {
        Logger.log(TAG, "onStop "+paused);
        if (!paused) {
            paused = true;
            cancelAnimations();
            return;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int x = MeasureSpec.getSize(widthMeasureSpec);
        int y = MeasureSpec.getSize(heightMeasureSpec);
        // The centre comes from the spec sizes. radius comes separately from the motor drawable,
        // so the artwork does not scale with the view.
        centerX = x / 2;
        centerY = y / 2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both layers draw with the same drawables and paints, so each layer sets their alpha just
        // before drawing. A layer whose alpha is 0 or below is skipped entirely.
        if (primaryAlpha <= 0) {
        } else {
            setAlpha(primaryAlpha);
            drawMainReading(canvas, centerText, subText, baseAngle);
            drawSeparator(canvas);
            drawOutdoorPill(canvas, outdoorText);
            drawMotors(canvas, rotation);
            drawParticles(canvas, rotation);
        }
        if (secondaryAlpha <= 0) {
        } else {
            setAlpha(secondaryAlpha);
            drawSmallReading(canvas, centerText,subText,this.baseAngle);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.log("ListViewWrapper2", "motor ACTION_DOWN ");
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                Logger.log("ListViewWrapper2", "motor ACTION_UP ");
                break;

        }
        // Touches are consumed only while the main layer is visible and the gesture detector
        // handles them. Returning false lets parent views receive the stream.
        return ((primaryAlpha <= 0) || !gestureDetector.onTouchEvent(ev)) ? false : true;
    }

    public MotorCardView(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    /**
     * Initialisation order matters. initResources supplies density and the level arrays used by
     * later steps, initDrawables sets radius, and initPaints creates pillPaint before setState
     * colours it. The starting state is off, with no indoor value and a non-numeric outdoor value.
     * The card therefore shows the question mark and the unknown outdoor label in the first level
     * colour, and speedScale stays at 1.
     */
    public MotorCardView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setClickable(false);
        this.random = new Random();
        initResources();
        initGestureDetector();
        initDrawables();
        initParticles();
        initPaints();
        setState(PowerState.POWER_OFF,null,"——",-1,true);
    }

    /**
     * Records the state even while paused, so start can apply it later. When running, OFF cancels
     * rotation and sets powerRatio to 0, and ON sets it to 1 and starts rotation if none is
     * running. No ramp animator is created here.
     */
    private void applyPowerState(PowerState state) {
        this.powerState = state;
        if(!paused){
            switch (this.powerState) {
                case POWER_OFF:
                    if ((this.rotationAnimator != null) && (this.rotationAnimator.isRunning())) {
                        this.rotationAnimator.cancel();
                    }
                    this.powerRatio = 0.0F;
                    return;
                case POWER_ON:
                    this.powerRatio = 1.0F;
                    startRotation();
                    return;
            }
            return;
        }
    }

    /**
     * Cancels only the animators that exist and are currently running.
     */
    final void cancelAnimations() {
        if ((this.powerOnAnimator != null) && (this.powerOnAnimator.isRunning())) {
            this.powerOnAnimator.cancel();
        }
        if ((this.powerOffAnimator != null) && (this.powerOffAnimator.isRunning())) {
            this.powerOffAnimator.cancel();
        }
        if ((this.rotationAnimator != null) && (this.rotationAnimator.isRunning())) {
            this.rotationAnimator.cancel();
        }
    }

    /**
     * fadedOut becomes true once primaryAlpha is 25 or less, at about x ≥ 0.6, since (1 −
     * 1.5·0.6)·255 = 25.5 truncates to 25. Above that, the current power state is reapplied
     * without a ramp, which starts rotation for an ON card when none is running.
     */
    private void updateFade(float moveProgress) {
        if (this.primaryAlpha <= 25) {
            this.fadedOut = true;
        } else {
            this.fadedOut = false;
            applyPowerState(this.powerState);
        }
    }

    /**
     * An int overload separate from View.setAlpha(float) that changes the shared drawables and
     * paints. The separator keeps its base alpha of 38 scaled by the layer alpha, so 128 gives
     * 38·128/255 = 19.
     */
    private void setAlpha(int paramInt) {
        this.motorInside.setAlpha(paramInt);
        this.motorOutside.setAlpha(paramInt);
        this.questionMarkBig.setAlpha(paramInt);
        this.questionMark.setAlpha(paramInt);
        this.loadingBigIcon.setAlpha(paramInt);
        this.loadingIcon.setAlpha(paramInt);
        this.exclamationMarkBig.setAlpha(paramInt);
        this.exclamationMark.setAlpha(paramInt);
        this.motorHaze.setAlpha(paramInt);
        this.pillPaint.setAlpha(paramInt);
        this.labelPaint.setAlpha(paramInt);
        this.valuePaint.setAlpha(paramInt);
        this.linePaint.setAlpha(38 * paramInt / 255);
    }

    /**
     * Acts only on a real change of state. While paused, the new state is only stored for start to
     * apply. Otherwise a ramp starts from the current powerRatio, so reversing in the middle of a
     * ramp continues from the value reached.
     */
    private void setPowerState(PowerState newState) {
        if (this.powerState != newState) {
            this.powerState = newState;
            if(!paused){
                switch (newState) {
                    case POWER_OFF:
                        startPowerOffAnimation();
                        return;
                    case POWER_ON:
                        startPowerOnAnimation();
                        return;
                }
                return;
            }
        }
    }

    /**
     * Cancels a running power-off ramp first so the two ramps do not compete. The duration scales
     * with the distance left, so the ramp keeps the same rate: from 0 it takes 3000 ms, and from
     * 0.4 it takes 1800 ms.
     */
    private void startPowerOnAnimation() {
        if ((this.powerOffAnimator != null) && (this.powerOffAnimator.isRunning())) {
            this.powerOffAnimator.cancel();
        }
        this.powerOnAnimator = ValueAnimator.ofFloat(this.powerRatio, 1.0F);
        this.powerOnAnimator.setDuration((int) (3000 * (1.0F - this.powerRatio)));
        this.powerOnAnimator.addUpdateListener(new MotorCardSpeedUpdater(this));
        this.powerOnAnimator.start();
        startRotation();
    }

    /**
     * Mirrors the power-on ramp: it takes 3000 ms from full power and 1200 ms from 0.4. Rotation
     * is not cancelled here.
     */
    private void startPowerOffAnimation() {
        if ((this.powerOnAnimator != null) && (this.powerOnAnimator.isRunning())) {
            this.powerOnAnimator.cancel();
        }
        this.powerOffAnimator = ValueAnimator.ofFloat(this.powerRatio, 0);
        this.powerOffAnimator.setDuration((int) (3000 * this.powerRatio));
        this.powerOffAnimator.addUpdateListener(new MotorCardDecelUpdater(this));
        this.powerOffAnimator.addListener(new MotorCardAnimatorEndListener(this));
        this.powerOffAnimator.start();
    }

    /**
     * Rotation is only created when none is running, so repeated power-on calls do not reset the
     * angle. It turns 3600 degrees in 100 s, which is 36 degrees per second, linear. It repeats
     * indefinitely, each time from the original start value.
     */
    private void startRotation() {
        if ((this.rotationAnimator == null) || (!this.rotationAnimator.isRunning())) {
            this.rotationAnimator = ValueAnimator.ofFloat(this.baseAngle, 3600.0F + this.baseAngle);
            this.rotationAnimator.setDuration(100000L);
            this.rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.rotationAnimator.setInterpolator(new LinearInterpolator());
            this.rotationAnimator.addUpdateListener(new MotorCardRotateUpdater(this));
            this.rotationAnimator.start();
            return;
        }
    }

    private void drawSeparator(Canvas canvas) {
        float f = this.radius * 0.3F;
        float f1 = f + this.centerY;
        float f2 = (float) Math.sqrt(this.radius * this.radius - f * f) * 0.82F * 2;
        canvas.drawLine(this.centerX - f2 / 2.0F, f1, this.centerX + f2 / 2.0F, f1, this.linePaint);
    }

    /**
     * The value is centred 0.4·radius above the centre. "?" and "!" become large icons, an empty
     * or null value shows the loading icon spun by five times angle about its own centre, and any
     * other string is drawn at 80 dp. f1 ends as half the value's width and f3 as the unit's
     * baseline, so the unit starts at the value's right edge, level with the icon bottom or the
     * text baseline. The label is then centred 0.12·radius below the centre.
     */
    private void drawMainReading(Canvas canvas, String valueText, String labelText, float angle) {
        float top = this.centerY + this.radius * -0.4f;
        float f1, f2 = 0,f3,tmpf;
        if (!TextUtils.isEmpty(valueText)) {
            if (this.questionSymbol.equals(valueText)) {
                drawDrawable(canvas, this.centerX, (int) top, this.questionMarkBig);
                f1 = this.questionMarkBig.getIntrinsicWidth() / 2;
                f3 = top+this.questionMarkBig.getIntrinsicHeight() / 2;
            } else if (this.exclamationSymbol.equals(valueText)) {
                drawDrawable(canvas, this.centerX, (int) top, this.exclamationMarkBig);
                f1 = this.exclamationMarkBig.getIntrinsicWidth() / 2;
                f3 = top+this.exclamationMarkBig.getIntrinsicHeight() / 2;
            }else {
                this.valuePaint.setTextSize(80f * this.density);
                android.graphics.Paint.FontMetricsInt localFontMetricsInt1 = this.valuePaint.getFontMetricsInt();
                f1 = this.valuePaint.measureText(valueText);
                f2 = top + getTextCenterOffset(localFontMetricsInt1);
                canvas.drawText(valueText, this.centerX - f1 / 2.0F, f2, this.valuePaint);
                f1 = f1 / 2.0f;
                f3 = f2;
            }
        } else {
            canvas.save();
            canvas.rotate(5 * angle, this.centerX, top);
            drawDrawable(canvas, this.centerX, (int) top, this.loadingBigIcon);
            f1 = this.loadingBigIcon.getIntrinsicWidth() / 2;
            f3 = top + this.loadingBigIcon.getIntrinsicHeight() / 2;
            canvas.restore();
        }
        this.labelPaint.setTextSize(12f * this.density);
        tmpf = f1+this.centerX;
        canvas.drawText(this.unitText, tmpf, f3, this.labelPaint);
        this.labelPaint.setTextSize(17f * this.density);
        android.graphics.Paint.FontMetricsInt localFontMetricsInt2 = this.labelPaint.getFontMetricsInt();

        float labelTop = this.centerY+this.radius * 0.12F;
        f2 = labelTop +getTextCenterOffset(localFontMetricsInt2);
        f1 = this.labelPaint.measureText(labelText);
        canvas.drawText(labelText, this.centerX - f1 / 2.0F, f2, this.labelPaint);
    }

    /**
     * The pill is 1.5 times the 14 dp text's line height, centred 0.52·radius below the centre,
     * with a corner radius of half its height so the ends are round. Its width is 0.9·radius, or
     * the text width plus half the height when the text is too wide. With radius 100 and height
     * 30, text 60 wide gives 90, and text 80 wide gives 95.
     */
    private void drawOutdoorPill(Canvas canvas, String text) {
        this.labelPaint.setTextSize(14f * this.density);
        Paint.FontMetricsInt fontMetricsInt = this.labelPaint.getFontMetricsInt();
        float f2 = 1.5F * (fontMetricsInt.bottom - fontMetricsInt.top);
        float f3 = this.centerY + this.radius * 0.52F;
        float textWidth = this.labelPaint.measureText(text);
        float f1;
        if (textWidth < radius * 0.9f - f2 / 2.0f) {
            f1 = this.radius * 0.9F;
        } else {
            f1 = f2/2.0f+textWidth;
        }
        canvas.drawRoundRect(new RectF(this.centerX - f1 / 2.0F, f3 - f2 / 2.0F, this.centerX + f1 / 2.0F, f3 + f2 / 2.0F), f2 / 2.0F, f2 / 2.0F,this.pillPaint);
        canvas.drawText(text, this.centerX - textWidth / 2.0F, getTextCenterOffset(fontMetricsInt) + f3, this.labelPaint);
    }

    /**
     * The inner image turns backward at an eighth of the outer one's angle, so rotation 80 gives
     * −10° and 80°. Each rotation sits inside save/restore so it does not leak into later drawing.
     */
    private void drawMotors(Canvas canvas, float rotation) {
        canvas.save();
        canvas.rotate(-rotation / 8.0F, this.centerX, this.centerY);
        drawDrawable(canvas, this.centerX, this.centerY, this.motorInside);
        canvas.restore();
        canvas.save();
        canvas.rotate(rotation, this.centerX, this.centerY);
        drawDrawable(canvas, this.centerX, this.centerY, this.motorOutside);
        canvas.restore();
    }

    /**
     * The whole particle field turns at a fifth of rotation. f3 is the distance from the centre to
     * a corner, and unplaced slots get random positions in a square of side 2·f3 around the
     * centre.
     */
    private void drawParticles(Canvas canvas, float rotation) {
        float d1 ;
        float d;
        float paticleAlpha;
        int step = 3;
        canvas.save();
        canvas.rotate(rotation / 5.0F, this.centerX, this.centerY);
        float f3 = (float) Math.sqrt(centerX * centerX + this.centerY * this.centerY);
        // Step length per moving pass is 2·powerRatio·speedScale px: 2.8 at full power and level
        // 5, and 0 when off, so the particles stand still.
        float speedScaleDiff = 2.0F * powerRatio*speedScale;
        // Only the first particleRange triples are used, and the largest count, 600, fills the
        // whole array.
        for(int i=0;i<particleRange*step;i=i+step){
            if((particles[i]==Float.MAX_VALUE)){
                // Placement waits until drawing because the measured size is needed for the
                // spread.
                particles[i] = this.random.nextInt((int)(f3*2))+ (getMeasuredWidth()/2)-f3;
                particles[i+1] = this.random.nextInt((int)(f3*2))+ (getMeasuredHeight()/2) - f3;
                particles[i+2] = this.random.nextInt(7);
            }
            d = particles[i];
            d1 = particles[i+1];
            paticleAlpha = particles[i+2];
            float f1 = this.centerX - d;
            float f2 = this.centerY - d1;
            double sqrt =Math.sqrt(f1 * f1 + f2 * f2);
            // a particle that reached the motor respawns outside one of the four edges
            if(sqrt<=motorOutside.getIntrinsicWidth()/2){
                // The respawn bands are: left, x in (−w, 0] with y in [−h, h); right, x in [w, 2w)
                // with y in [0, 2h); top, x in [0, 2w) with y in (−h, 0]; bottom, x in [−w, w)
                // with y in [h, 2h).
                switch(this.random.nextInt(4)){
                    case 0:{
                        d = -this.random.nextInt(getMeasuredWidth());
                        particles[i] = d;
                        d1 = this.random.nextInt(getMeasuredHeight() * 2)- getMeasuredHeight();
                        particles[i+1] = d1;
                    }break;
                    case 1:{
                        d = getMeasuredWidth()+ this.random.nextInt(getMeasuredWidth());
                        particles[i] = d;
                        d1 = this.random.nextInt(getMeasuredHeight() * 2);
                        particles[i+1] = d1;
                    }break;
                    case 2:{
                        d = this.random.nextInt(getMeasuredWidth() * 2);
                        particles[i] = d;
                        d1 = -this.random.nextInt(getMeasuredHeight());
                        particles[i+1] = d1;
                    }break;
                    case 3:{
                        d = this.random.nextInt(getMeasuredWidth() * 2)-getMeasuredWidth();
                        particles[i] = d;
                        d1 = getMeasuredHeight()+this.random.nextInt(getMeasuredHeight());
                        particles[i+1] = d1;
                    }break;
                }
                particles[i+2] =this.random.nextInt(7);
            }
            // A size index of 6, one chance in seven, draws the haze at 30% of its size; any other
            // index draws it at 20%.
            float tmpe = paticleAlpha<6?0.2f:0.3f;
            if(moveParticles){
                // Moves the particle along the unit vector toward the centre, computed before any
                // respawn.
                particles[i] = (float)(f1 / sqrt * speedScaleDiff + d);
                particles[i+1] = (float)(f2 / sqrt * speedScaleDiff + d1);
            }
            // A particle is drawn only while it lies within the corner distance and above the
            // bottom edge, with the haze's top-left corner at the particle.
            if (sqrt <= f3 && particles[i+1] < this.centerY*2) {
                this.motorHaze.setBounds((int) particles[i],(int)particles[i+1],(int) particles[i]+(int)(this.motorHaze.getIntrinsicWidth()*tmpe),(int)particles[i+1]+(int)(this.motorHaze.getIntrinsicHeight()*tmpe));
                this.motorHaze.draw(canvas);
            }

        }
        // Cleared so positions advance only after moveParticles is set again; plain redraws leave
        // the particles still.
        moveParticles=false;
        canvas.restore();
    }

    /**
     * This compact layout is anchored 32 dp from the left and 95 dp from the top, not at the
     * centre. The value icon or 60 dp text is followed, 5 dp to its right, by the 18 dp label on
     * the value's baseline or icon bottom, with the 12 dp unit placed near the value's top edge.
     */
    private void drawSmallReading(Canvas canvas, String smallText, String text, float angle) {
        int y = (int) (95 * this.density);
        int x = (int) (32 * this.density);
        float textSpace = 5*density;
        float textX;
        float unitTop;
        float textY;
        if (!TextUtils.isEmpty(smallText)) {
            if (this.questionSymbol.equals(smallText)) {
                drawDrawable(canvas, x + this.questionMark.getIntrinsicWidth() / 2, y, this.questionMark);
                textX = textSpace + (x + this.questionMark.getIntrinsicWidth());
                unitTop = y - this.questionMark.getIntrinsicHeight() / 2;
                textY = y + this.questionMark.getIntrinsicHeight() / 2;
            } else if (this.exclamationSymbol.equals(smallText)) {
                drawDrawable(canvas, x + this.exclamationMark.getIntrinsicWidth() / 2, y, this.exclamationMark);
                textX = textSpace + (x + this.exclamationMark.getIntrinsicWidth());
                unitTop = y - this.exclamationMark.getIntrinsicHeight() / 2;
                textY = y + this.exclamationMark.getIntrinsicHeight() / 2;
            }else {
                this.valuePaint.setTextSize(60f*this.density);
                Paint paint = this.valuePaint;
                float textWidth = paint.measureText(smallText);
                Paint.FontMetricsInt fontMetricsInt =paint.getFontMetricsInt();
                textY = y + getTextCenterOffset(fontMetricsInt);
                canvas.drawText(smallText, x, textY, paint);
                textX = textSpace + (x + textWidth);
                unitTop = textY - getTextCenterOffset(fontMetricsInt)*2;
            }
        } else {
            canvas.save();
            canvas.rotate(angle * 5, this.loadingIcon.getIntrinsicWidth() / 2 + x, y);
            drawDrawable(canvas, this.loadingIcon.getIntrinsicWidth() / 2 + x, y, this.loadingIcon);
            canvas.restore();
            textX = textSpace + (x + this.loadingIcon.getIntrinsicWidth());
            unitTop = y - this.loadingIcon.getIntrinsicHeight() / 2;
            textY = y + this.loadingIcon.getIntrinsicHeight() / 2;
        }
        Paint paint = this.labelPaint;
        paint.setTextSize(18f * this.density);
        canvas.drawText(text, textX, textY, paint);
        this.labelPaint.setTextSize(12f * this.density);
        Paint.FontMetricsInt localFontMetricsInt = this.labelPaint.getFontMetricsInt();
        canvas.drawText(this.unitText, textX, getTextCenterOffset(localFontMetricsInt) * 2 + unitTop, this.labelPaint);
    }

    /**
     * Centres the drawable at (x, y) at its intrinsic size. The halves use integer division, so an
     * odd width of 41 spans x − 20 to x + 20. The bounds stay set on the shared drawable until the
     * next call.
     */
    private void drawDrawable(Canvas canvas, int x, int y, Drawable drawable) {
        int left = x - drawable.getIntrinsicWidth() / 2;
        int top = y - drawable.getIntrinsicHeight() / 2;
        int right = x + drawable.getIntrinsicWidth() / 2;
        int bottom = y + drawable.getIntrinsicHeight() / 2;
        drawable.setBounds(left, top,right, bottom);
        drawable.draw(canvas);
    }

    /**
     * Adding the result to a wanted vertical centre gives a baseline that centres the glyph box.
     * With ascent −40, descent 10 and leading 0 it returns 25 − 10 = 15, so the text spans centre
     * − 25 to centre + 25.
     */
    private int getTextCenterOffset(Paint.FontMetricsInt fontMetrics) {
        return (fontMetrics.descent - fontMetrics.ascent)/2 - ( fontMetrics.descent - fontMetrics.leading);
    }

    /**
     * Must run before initPaints and setState, which use density and the level arrays.
     */
    private void initResources() {
        this.unknownText = this.context.getString(R.string.unknown);
        this.detectingText = this.context.getString(R.string.detecting);
        this.unitText = this.context.getString(R.string.unit_pm);
        this.density = this.context.getResources().getDisplayMetrics().density;
        this.levelLabels = this.context.getResources().getStringArray(R.array.array_pm_level_str);
        this.levelThresholds = this.context.getResources().getIntArray(R.array.array_pm_level_num);
        this.levelColors = this.context.getResources().getIntArray(R.array.array_pm_level_color);
    }

    private void initDrawables() {
        this.motorInside = getResources().getDrawable(R.drawable.motor_inside);
        this.motorOutside = getResources().getDrawable(R.drawable.motor_outside);
        this.loadingBigIcon = getResources().getDrawable(R.drawable.num_loading_big);
        this.loadingIcon = getResources().getDrawable(R.drawable.num_loading);
        this.questionMarkBig = getResources().getDrawable(R.drawable.question_mark_big);
        this.questionMark = getResources().getDrawable(R.drawable.question_mark);
        this.exclamationMarkBig = getResources().getDrawable(R.drawable.exclamation_mark_big);
        this.exclamationMark = getResources().getDrawable(R.drawable.exclamation_mark);
        this.motorHaze = getResources().getDrawable(R.drawable.motor_haze);
        // radius is half the inner motor's width and positions the separator, the pill and the
        // main reading.
        this.radius = (this.motorInside.getIntrinsicWidth() / 2);
    }


    /**
     * Levels 1 to 5 map to 0.5, 0.7, 1.0, 1.2 and 1.4. Any other value, such as the −1 from the
     * constructor, leaves speedScale unchanged.
     */
    private void setSpeedLevel(int speedLevel) {
        switch (speedLevel) {
            case 1:
                this.speedScale = 0.5F;
                return;
            case 2:
                this.speedScale = 0.7F;
                return;
            case 3:
                this.speedScale = 1.0F;
                return;
            case 4:
                this.speedScale = 1.2F;
                return;
            case 5:
                this.speedScale = 1.4F;
                return;
        }
        return;
    }

    /**
     * The value and label paints are left-aligned, so the draw methods subtract half the measured
     * width to centre text.
     */
    private void initPaints() {
        this.valuePaint = new Paint();
        this.valuePaint.setColor(Color.WHITE);
        this.valuePaint.setAntiAlias(true);
        this.valuePaint.setTextAlign(Paint.Align.LEFT);
        this.valuePaint.setTypeface(AirPurifierApp.checkForegroundSize().getThinTypeface());
        this.labelPaint = new Paint();
        this.labelPaint.setColor(Color.WHITE);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextAlign(Paint.Align.LEFT);
        this.labelPaint.setTypeface(AirPurifierApp.checkForegroundSize().getLightTypeface());
        this.linePaint = new Paint();
        this.linePaint.setColor(637534208);
        this.linePaint.setStrokeWidth(this.density);
        // Replaces only the alpha of the colour set above; setAlpha(int) later rescales this 38 by
        // the layer alpha.
        this.linePaint.setAlpha(38);
        this.pillPaint = new Paint();
    }

    /**
     * The 1800 floats hold 600 triples. Only x and y get the Float.MAX_VALUE marker; the size slot
     * stays 0 until drawParticles places the particle.
     */
    private void initParticles() {
        this.particles = new float[1800];
        int i = 0;
        while (i < this.particles.length) {
            float[] arrayOfFloat = this.particles;
            this.particles[(i + 1)] = Float.MAX_VALUE;
            arrayOfFloat[i] = Float.MAX_VALUE;
            i += 3;
        }
    }

    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(this.context, this.gestureListener);
    }

    /**
     * The outdoor value sets the pill text and colour, and also particleRange when it is numeric.
     * A non-number uses the unknown label and the first colour and keeps the previous
     * particleRange. When the state passed in is POWER_OFF, the indoor value is replaced: "?" when
     * the outdoor level is below 1, including non-numeric, otherwise "!", and the top text is
     * picked by outdoor level. When on, a numeric indoor value overrides particleRange and names
     * its level; otherwise the detecting text shows.
     */
    private void updateLabels(PowerState formerPowerState, String indoorValue, String outdoorValue) {

        int outLevel = MotorCardView.this.indexOfLevel(outdoorValue);
        int outColor = 0;
        if (outLevel == -1) {
            this.outdoorText = this.context.getString(R.string.outdoor_text, outdoorValue, this.unknownText);
            outColor = levelColors[0];
        } else {

            outColor = levelColors[outLevel];
            this.outdoorText = this.context.getString(R.string.outdoor_text, outdoorValue, this.levelLabels[outLevel]);
            particleRange = particleRangeFor(outLevel);
        }
        this.pillPaint.setColor(outColor);

        if (formerPowerState == PowerState.POWER_OFF) {
            indoorValue = exclamationSymbol;

            if (outLevel < 1) {
                indoorValue=questionSymbol;
                this.subText = this.context.getString(R.string.top_text1);
            } else if (outLevel == 1) {
                this.subText = this.context.getString(R.string.top_text2);
            } else {
                this.subText = this.context.getString(R.string.top_text3);
            }
        } else {
            int indoorLevel = MotorCardView.this.indexOfLevel(indoorValue);
            if (indoorLevel == -1) {
                this.subText = this.detectingText;
            } else {
                this.particleRange = particleRangeFor(indoorLevel);
                this.subText = this.context.getString(R.string.indoor_text, this.levelLabels[indoorLevel]);
            }
        }
        centerText= indoorValue;
        return;
    }

    /**
     * Level 3 and above gives 600 particles, levels 1 and 2 give 300, and 0 or below gives none.
     */
    private int particleRangeFor(int level) {
        if (level > 2) {
            return 600;
        }
        if (level > 0) {
            return 300;
        }
        return 0;
    }

    /**
     * Returns the index of the first threshold greater than the value, or the array length when
     * there is none. With thresholds 50, 100 and 150, a value of 75 gives 1, 100 gives 2 and 200
     * gives 3. An empty array gives 0. Null or non-numeric text makes parseInt throw, which gives
     * −1.
     */
    private int indexOfLevel(String levelStr) {
        try {
            int level = Integer.parseInt(levelStr);
            for (int i = 0; i < this.levelThresholds.length; i++) {
                if (level < this.levelThresholds[i]) {
                    return i;
                } else if (i == this.levelThresholds.length - 1) {
                    return this.levelThresholds.length;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            // not a number
        }
        return -1;
    }

    /**
     * Makes the view clickable, undoing the constructor's setClickable(false), and stores the
     * listener.
     */
    public void setClickListener(OnTapListener clickListener) {
        this.setClickable(true);
        this.clickListener = clickListener;
    }
}
