/*
 * A button that sets one of three fan speed modes from where it is tapped. onLayout splits its
 * width into three equal strips, and onTouchEvent passes every touch to a GestureDetector whose
 * onSingleTapUp finds the strip under the tap. The chosen mode is kept in speedMode, shown by
 * applySpeed as a background image, and passed to the listener when one is set. onFinishInflate
 * draws mode 0 before any tap.
 */
package com.galbemex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;

import com.galbemex.R;
import com.galbemex.device.DeviceManager;

public class WindSpeedView extends Button implements GestureDetector.OnGestureListener {
	private final Context context;
	private final GestureDetector gestureDetector;
	private OnWindSpeedChangeListener listener;
	private final Rect bounds = new Rect();
	/**
	 * The strips use coordinates local to the view, the same frame as MotionEvent.getX and getY.
	 */
	private final RectF silentArea = new RectF();
	private final RectF autoArea = new RectF();
	private final RectF maxArea = new RectF();
	/**
	 * The values are 0 for auto, 1 for silent and 2 for max, as applySpeed maps them.
	 */
	private int speedMode = 0;

	public WindSpeedView(Context context) {
		this(context, null, 0);
	}

	public WindSpeedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WindSpeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		gestureDetector = new GestureDetector(this.context, this);
	}

	public OnWindSpeedChangeListener getListener() {
		return listener;
	}

	public void setListener(OnWindSpeedChangeListener l) {
		this.listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first. Button's own handling then runs, so press states and
		// click listeners still work, and its result is returned.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.i("WindSpeedView", "onDown:" + e.toString());
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i("WindSpeedView", "onShowPress:" + e.toString());
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i("WindSpeedView", "onSingleTapUp:" + e.toString());
		DeviceManager.getCurrentDevice();
		float x = e.getX();
		float y = e.getY();
		// The value 3 is kept when the tap is in no strip, for example exactly on the right or
		// bottom edge, since RectF.contains excludes those edges. applySpeed has no case for 3, so
		// the background stays the same, but speedMode and the listener still get 3.
		int speed = 3;

		// 根据点击位置选择风速档位
		if (silentArea.contains(x, y)) {
			speed = 1;
		} else if (autoArea.contains(x, y)) {
			speed = 0;
		} else if (maxArea.contains(x, y)) {
			speed = 2;
		}

		speedMode = speed;

		applySpeed(speed);
		if (listener != null) {
			listener.onWindSpeedChanged(speed);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i("WindSpeedView", "onScroll e1:" + e1.toString() + ",e2:"
				+ e2.toString());
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i("WindSpeedView", "onLongPress:" + e.toString());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("WindSpeedView", "onFling:" + e1.toString() + ",e2:"
				+ e2.toString());
		return false;
	}

	private void applySpeed(int speedMode) {
		switch (speedMode) {
		case 0:
			setBackgroundResource(R.drawable.image_wind_contro_auto);
			break;
		case 1:
			setBackgroundResource(R.drawable.image_wind_contro_silent);
			break;
		case 2:
			setBackgroundResource(R.drawable.image_wind_control_max);
			break;
		}

		// Forces a redraw even when the mode, and so the background, did not change.
		invalidate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		applySpeed(speedMode);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			bounds.set(left, top, right, bottom);

			// 将控件横向三等分：静音、自动、最大
			silentArea.set(0, 0, (right - left) / 3, (bottom - top));
			// Example: width 300 and height 90 give silent [0,100), auto [100,200) and max
			// [200,300). With integer division, width 301 still splits at 100 and 200, so the max
			// strip is 101 px wide. The strips are recomputed only when the layout changed.
			maxArea.set((right - left) / 3 * 2, 0, right - left,
					silentArea.bottom);
			autoArea
					.set(silentArea.right, 0, maxArea.left, silentArea.bottom);
		}
	}

}
