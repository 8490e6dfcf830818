/*
 * Toggleable day label: each ACTION_DOWN flips selected and restyles it as a blue circle with
 * white text or a plain circle with the unchecked colour; setIsSelected sets the state in code.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galbemex.R;

public class WeekSelectorView extends TextView {

	/**
	 * Separate from View's own selected state; only getIsSelected and setIsSelected read and write
	 * it.
	 */
	private boolean selected = false;

	public WeekSelectorView(Context context) {
		super(context);
		// Each constructor calls updateStyle so the unselected look applies from the start.
		updateStyle();
	}

	public WeekSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateStyle();
	}

	public WeekSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateStyle();
	}

	private void updateStyle() {
		if(selected) {
			this.setBackgroundResource(R.drawable.bg_circle_blue);
			this.setTextColor(this.getResources().getColor(R.color.color_white));
		} else {
			this.setBackgroundResource(R.drawable.bg_circle);
			this.setTextColor(this.getResources().getColor(R.color.color_week_uncheck));
		}
	}

	public void setIsSelected(boolean isSelected){
		this.selected = isSelected;
		updateStyle();
	}

	public boolean getIsSelected(){
		return this.selected;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Toggles on press, not release; returning true keeps the rest of the gesture coming here,
		// where TextView handles it.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			selected = !selected;
			updateStyle();
			result = true;
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
}
