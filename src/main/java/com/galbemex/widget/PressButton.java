package com.galbemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

/**
 * 按下时切换背景的按钮
 * 
 */
public class PressButton extends CompoundButton implements View.OnClickListener{

	/** 按钮未按下时的背景 */
	private int uncheckedBackground = 0;
	
	/** 按钮按下时的背景 */
	private int checkedBackground = 0;
	
	/** 构造完成后为 true；父类构造期间为 false */
	private boolean initialized;
	
	/**
	 * 构造一个新的按钮
	 * @param context
	 * @param attrs			属性
	 * @param defStyle		样式
	 * @param uncheckedBackground	按钮未按下时的背景
	 * @param checkedBackground		按钮按下时的背景
	 */
	public PressButton(Context context, 
							AttributeSet attrs, int defStyle, 
							int uncheckedBackground,
							int checkedBackground
	) {
		// The shorter constructors pass 0 for both backgrounds.
		super(context, attrs, defStyle);
		// 设置按钮按下时的背景和未按下时的背景
		this.uncheckedBackground = uncheckedBackground;
		this.checkedBackground = checkedBackground;
		initialized = true;
		if (uncheckedBackground != 0 || checkedBackground != 0) {
			updateBackground();
		}
	}

	/**
	 * 构造一个新的按钮
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PressButton(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0, 0);
	}

	/**
	 * 构造一个新的按钮
	 * @param context
	 */
	public PressButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造一个新的按钮
	 * @param context
	 */
	public PressButton(Context context) {
		this(context, null, 0);
	}
	
	@Override
    protected void onFinishInflate() {
		// onFinishInflate only runs for inflated views, so a button built in code gets no click
		// listener from here.
		super.onFinishInflate();
		// 当按钮被单击时，需要更新按钮背景
		setOnClickListener(this);
    }
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// The background follows every checked change, not only clicks.
		if (initialized) {
			updateBackground();
		}
	}
	
	/**
	 * 更新按钮背景
	 */
	private void updateBackground(){
		boolean checked = isChecked();
		if (checked) {
			// With an id of 0, setBackgroundResource clears the background.
			setBackgroundResource(this.checkedBackground);
		} else {
			setBackgroundResource(this.uncheckedBackground);
		}
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		updateBackground();
	}
}
