/*
 * Draws a circular progress ring: a full circle in the back colour, then an arc in the front
 * colour whose sweep is progress divided by maxProgress times 360 degrees, starting at the top and
 * running clockwise. Colours are stored as strings and parsed on every draw, so the colour setters
 * only store and invalidate, and an unparseable string fails in onDraw rather than in the setter.
 * setProgress redraws on the UI thread, and setProgressNotInUiThread redraws through
 * postInvalidate.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View{
	
	private int maxProgress = 100;
	private int progress = 30;

	private float lineWidth = 1.5f;
	private String backColor = "#ececec";
	private String frontColor = "#3d8bff";

	private Context context;
	RectF arcRect = new RectF();
	Paint paint = new Paint();
	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; 1.5dp at density 2.625 gives
	 * 3.9375 + 0.5, so 4px.
	 */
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		
		// The ring uses the shorter side and is laid out from the top-left corner, so in a 300x200
		// view it fills the left 200x200 square.
		if(viewWidth != viewHeight) {
			int min = Math.min(viewWidth, viewHeight);
			viewWidth = min;
			viewHeight = min;
		}
		
		paint.setAntiAlias(true);
		canvas.drawColor(Color.TRANSPARENT);
		int strokeWidth = dpToPx(context, lineWidth);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);    
        
        // Insetting by half the stroke keeps the stroke inside the view instead of having half of
        // it clipped; the halving is integer division, so a 3px stroke is inset by 1px.
        arcRect.left = strokeWidth/2;
        arcRect.top = strokeWidth/2;
        arcRect.right = viewWidth - strokeWidth/2;
        arcRect.bottom = viewHeight - strokeWidth/2;
        
	    int backSweepAngel = 360;
        paint.setColor(Color.parseColor(backColor));
        // The back circle sweeps a full 360 degrees, so its start angle of 90 does not change what
        // is drawn.
        canvas.drawArc(arcRect, 90, backSweepAngel, false, paint);            
        
	    // Float division, so 30 of 100 gives 0.3 and a sweep of 108 degrees rather than an integer
	    // 0.
	    float mulFactor = (float)progress/(float)maxProgress;
	    float frontSweepAngle = 360 * mulFactor;
        paint.setColor(Color.parseColor(frontColor));
	    canvas.drawArc(arcRect, -90, frontSweepAngle, false, paint);            
		
	}		
	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		this.postInvalidate(); //if it is  not  in UI Thread,use postInvalidate
	}
}
