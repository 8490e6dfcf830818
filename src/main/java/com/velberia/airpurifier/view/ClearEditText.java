/*
 * EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties the text when that icon is tapped. The view registers itself as its own focus
 * listener and text watcher. Focus changes and text edits both call setClearIconVisible, and the
 * focused flag keeps the icon hidden when text changes without focus.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galbemex.R;

public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;
	private boolean focused;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right compound drawable from the layout, and btn_cancel is used when none
		// is set. Bounds must be set here because setCompoundDrawables uses them as given.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.btn_cancel);
		}
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// Registering itself means a later setOnFocusChangeListener call would replace this and
		// stop the icon updates on focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
	
			Drawable[] drawables = getCompoundDrawables();
			if (drawables[2] != null) {
				boolean rightClicked = false;
				// The hit area is the band between the total right padding and the plain right
				// padding, which is the drawable's column. At width 300 with paddingRight 10 and
				// totalPaddingRight 50, x must fall between 250 and 290.
				if (event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
					rightClicked = true;
				}
				if (rightClicked) {
					// Clearing fires onTextChanged, which hides the icon because the text is now
					// empty.
					this.setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		// The other three drawables are read back and kept, so only the right slot changes.
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (focused) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
