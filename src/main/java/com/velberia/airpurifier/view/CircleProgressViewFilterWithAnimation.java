/*
 * Draws an animated progress dial: a thin outer ring, an optional icon bitmap scaled into the
 * ring's bounds, and a thick inner arc from the top whose sweep tracks progress. setProgress
 * clamps the value, converts it to an angle and starts a ProgressBounceAnimation towards it. While
 * that animation runs, each draw takes the sweep from its getOffset; once it has ended, or if none
 * exists, the sweep comes from the progress field. A non-zero circleColor overrides the colour of
 * both the ring and the inner arc.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galbemex.R;

public class CircleProgressViewFilterWithAnimation extends View{
	
	private int maxProgress = 100;
	private int progress = 30;
	private int rawProgress;

	private float lineWidth = 0.5f;
	private float innerInset = 18;
	private float padding = 10;
	
	private String backColor = "#3d8bff";
	private String frontColor = "#3d8bff";
	
	private final int iconWidth = 40;
	private final int iconHeight = 40;
	private Context context;
	private Bitmap icon;
	private boolean showIcon;
	private ProgressBounceAnimation animation = null;
	
	/**
	 * Zero, fully transparent, means no override; any other value replaces backColor and
	 * frontColor at the next draw.
	 */
	private int circleColor = 0x00000000;
	private float animationOffset = 360;
	private float sweepAngle;
	private float targetAngle;
	private int animationAmplitude = 500;
	RectF arcRect = new RectF();
	RectF innerRect = new RectF();
	RectF bounds = new RectF();
	Paint paint = new Paint();
	Paint fillPaint = new Paint();
	
	public CircleProgressViewFilterWithAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public static int dpToPx(Context context, float dp) {
	    float density = context.getResources().getDisplayMetrics().density;
	    return (int)(dp * density + .5f);
	}
	
	public void setBackCircleColor(String backColor) {
		this.backColor = backColor;
		invalidate();
	}
	
	public void setFrontCircleColor(String frontColor) {
		this.frontColor = frontColor;
		invalidate();
	}	
	
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * Decodes the bitmap and sets showIcon in the same call, so onDraw does not see showIcon set
	 * while icon is still null.
	 */
	public void enableIcon() {
		 showIcon = true;
		 icon = BitmapFactory.decodeResource(getResources(), R.drawable.wash_filter_icon);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The sweep is read from the animation while it runs, otherwise from the progress field.
		updateAngle();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		
		if(viewWidth != viewHeight) {
			int min = Math.min(viewWidth, viewHeight);
			viewWidth = min;
			viewHeight = min;
		}
		
		paint.setAntiAlias(true);
		int strokeWidth = dpToPx(context, lineWidth);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);    
        
        arcRect.left = strokeWidth/2;
        arcRect.top = strokeWidth/2;
        arcRect.right = viewWidth - strokeWidth/2;
        arcRect.bottom = viewHeight - strokeWidth/2;

    	if(showIcon) {
			Rect iconRect = new Rect();
    		// A null source rect scales the whole bitmap into the outer ring's square.
    		canvas.drawBitmap(icon,null,arcRect,null);
    	} else {
    		canvas.drawColor(Color.TRANSPARENT);
    	}
    	
    	if(circleColor != 0x00000000) {
    		paint.setColor(circleColor);
    	} else {
    		paint.setColor(Color.parseColor(backColor));
    	}
        canvas.drawArc(arcRect, 90, 360, false, paint);            
        
        paint.setColor(Color.parseColor(frontColor));
        // The inner arc is inset by innerInset in raw pixels, not dp, and drawn with an 18px
        // stroke; on a 300px view with a 1px outer stroke its bounds run from 18 to 282.
        innerRect.left = strokeWidth/2 + innerInset;
        innerRect.top = strokeWidth/2 + innerInset;
        innerRect.right = viewWidth - strokeWidth/2 - innerInset;
        innerRect.bottom = viewHeight - strokeWidth/2 - innerInset;
        paint.setStrokeWidth(18);
    	if(circleColor != 0x00000000) {
    		paint.setColor(circleColor);
    	}
	    canvas.drawArc(innerRect, -90, sweepAngle, false, paint);            
		
	}		
	
    private void updateAngle() {
    	if (animation == null || animation.hasEnded()) {
    		sweepAngle = toAngle(progress);
    	} else {
    		sweepAngle = animation.getOffset();
    	}
    }
    
	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
	
	public void setCircleColor(int color) {
		this.circleColor = color;
	}
	
	/**
	 * Float division by maxProgress: 75 of 100 gives 270 degrees, and a full maxProgress gives
	 * 360.
	 */
	public float toAngle (float progress) {
		return progress/maxProgress * 360;
	}

	/**
	 * rawProgress is recorded before validation, so it keeps the caller's value even when that
	 * value is negative or above maxProgress.
	 */
	public synchronized void setProgress(int progress) {
		this.rawProgress = progress;
		if (progress < 0) {
			throw new IllegalArgumentException(" progress not less than 0");
		}
		// Values above maxProgress are clamped, so 150 with the default maximum of 100 animates to
		// a full 360 degrees.
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		if (progress <= maxProgress) {
			this.progress = progress;
			targetAngle = toAngle(progress);
			// The animation runs from 0 to targetAngle and begins 200ms after it is started. It
			// replaces any earlier one, so updateAngle follows only the newest.
			animation = new ProgressBounceAnimation(this, 0, targetAngle, animationOffset, animationAmplitude);
			animation.setStartOffset(200);
			animation.setAnimationListener(new ProgressAnimationListener(this));
			super.startAnimation(animation);
		}
	}
	
	/**
	 * Plays the progress animation that the last setProgress built again from its start.
	 */
	public void startAnimation() {
		// Requires an earlier setProgress call, because animation stays null until the first such
		// call builds it.
		startAnimation(animation);
	}

	/**
	 * Sets progress without building an animation, so the new sweep appears only once no animation
	 * is running.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		this.postInvalidate(); //if it is  not  in UI Thread,use postInvalidate
	}
}
