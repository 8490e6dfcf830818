/*
 * Shows a guide overlay picked by the "guide_type" extra, from 0 to 7, and defaults to 1 on legacy
 * MIUI V6 and 0 otherwise. Every variant inflates the same layout and makes different parts of it
 * visible. Types 0 and 2 pin the window to the top and size a highlight frame. Type 1 shows the
 * window guide, and types 3 to 7 show a dialog whose three permission rows are numbered, hidden or
 * filled from string resources. A touch that reaches the activity, or a click on the guide button,
 * finishes it.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbemex.R;
import com.xxx.framework.util.DisplayUtil;
import com.velberia.airpurifier.util.MiuiDetector;

public class MIUIGuideActivity extends Activity implements View.OnClickListener {
	
	
	
	public static void start(Context context, int type){
		Intent intent = new Intent(context, MIUIGuideActivity.class);
		intent.putExtra("guide_type", type);
		context.startActivity(intent);
	}
	

	@SuppressWarnings("deprecation")
	private void applyTopWindowLayout(){
		// Passes the window attributes, with gravity set to top, as the content layout parameters;
		// both layout helpers then size the window to the full display in pixels.
		View content = View.inflate(this, R.layout.activity_miui_guide, null);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP;
		
		setContentView(content, lp);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		getWindow().setLayout(dm.widthPixels, dm.heightPixels);
	}
	
	@SuppressWarnings("deprecation")
	private void applyFullWindowLayout(){
		View content = View.inflate(this, R.layout.activity_miui_guide, null);

		setContentView(content);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		getWindow().setLayout(dm.widthPixels, dm.heightPixels);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int guide_type = getIntent().getIntExtra("guide_type", MiuiDetector.isMiuiV6Legacy() ? 1 : 0);
		switch (guide_type) {
		case 0:
		{
			applyTopWindowLayout();
			
			TextView margin = (TextView) findViewById(R.id.miui_guide_frame);
			margin.setVisibility(View.VISIBLE);
			
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) margin.getLayoutParams();
			lp.height = DisplayUtil.dpToPx(100.0F);
			// The top margin adds the status bar height to the dimension, so the frame sits below
			// the status bar; type 2 uses a different dimension and no status bar offset.
			lp.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_top_miui) + getStatusBarHeight(this);
		}
			break;
		case 1:
			showWindowGuide();
			break;
		case 2:
		{
			applyTopWindowLayout();
			
			TextView margin = (TextView) findViewById(R.id.miui_guide_frame);
			margin.setVisibility(View.VISIBLE);
			
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) margin.getLayoutParams();
			// 170 dp tall here, compared with 100 dp for type 0.
			lp.height = DisplayUtil.dpToPx(170.0F);
			lp.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_top_miui_permission);
		}
			break;
		case 3:
		{
			ViewGroup permission = prepareGuideDialog();
			
			// Each visible text row is numbered by its child position plus one, so the first child
			// reads "1. " followed by its text.
			for(int i = 0; i < permission.getChildCount(); i++){
				View child = permission.getChildAt(i);
				if(child instanceof TextView && child.getVisibility() == View.VISIBLE){
					TextView tvText = (TextView) child;
					CharSequence text = tvText.getText();
					tvText.setText(numberedText(i+1, text.toString()));
				}
			}
		}
			break;
		case 4:
		{
			ViewGroup permission = prepareGuideDialog();
			permission.getChildAt(0).setVisibility(View.GONE);
			permission.getChildAt(1).setVisibility(View.GONE);
			TextView tvText = (TextView) permission.getChildAt(2);
			// Setting the plain string form replaces the row's text with unstyled text, dropping
			// any spans it had.
			tvText.setText(tvText.getText().toString());
		}
			break;
		case 5:
		{
			ViewGroup permission = prepareGuideDialog();
			((TextView) permission.getChildAt(0)).setText("1" + getString(R.string.miui_enter_permissions));
			((TextView) permission.getChildAt(1)).setText("2" + getString(R.string.miui_enable_trust_aurorun));
			permission.getChildAt(2).setVisibility(View.GONE);
		}
			break;
		case 6:
		{
			ViewGroup permission = prepareGuideDialog();
			((TextView) permission.getChildAt(0)).setText(getString(R.string.setting_huawei_pecial_guide_tip_one));
			((TextView) permission.getChildAt(1)).setText(getString(R.string.setting_huawei_pecial_guide_tip_two));
			((TextView) permission.getChildAt(2)).setText(getString(R.string.setting_huawei_pecial_guide_tip_third));
		}
			break;
		case 7:
		{
			ViewGroup permission = prepareGuideDialog();
			((TextView) permission.getChildAt(0)).setText(getString(R.string.setting_huawei_emui3_pecial_guide_tip_one));
			((TextView) permission.getChildAt(1)).setText(getString(R.string.setting_huawei_emui3_pecial_guide_tip_second));
			permission.getChildAt(2).setVisibility(View.GONE);
		}
			break;
		default:
			break;
		}	
		findViewById(R.id.miui_guide_button).setOnClickListener(this);
	}
	
	private ViewGroup prepareGuideDialog(){
		applyFullWindowLayout();
		
		View dialog = findViewById(R.id.miui_guide_dialog);
		dialog.setVisibility(View.VISIBLE);
		dialog.setOnTouchListener(new GuideTouchDismisser(this));
		
		ViewGroup permission = (ViewGroup) findViewById(R.id.miui_guide_permission);
		permission.setVisibility(View.VISIBLE);
		return permission;
	}
	
	/**
	 * Styles the first two characters, which for a one-digit number are the digit and the dot. For
	 * example "3. text" has "3." enlarged 1.2 times and drawn in black.
	 */
	private static SpannableString numberedText(int no, String origin){
		SpannableString text = new SpannableString(no + ". " + origin);
		text.setSpan(new RelativeSizeSpan(1.2f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	
	private void showWindowGuide(){
		applyFullWindowLayout();
		
		View dialog = findViewById(R.id.miui_guide_dialog);
		dialog.setVisibility(View.VISIBLE);
		dialog.setOnTouchListener(new WindowTouchDismisser(this));
		
		View window = findViewById(R.id.miui_guide_window);
		window.setVisibility(View.VISIBLE);
	}
	
	public int getStatusBarHeight(Context context) {
		int h = 0;
		// Looks up the platform's "status_bar_height" dimension by name; an id of 0 means it was
		// not found, and the method then returns 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			h = context.getResources().getDimensionPixelSize(resourceId);
		}
		return h;
	}
	
}
