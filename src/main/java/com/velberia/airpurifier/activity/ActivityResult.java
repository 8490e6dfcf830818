/*
 * Shows a fixed cleaning result: the progress circle full at 100, two total messages built from
 * the constant fixedValue, and an indoor PM2.5 line plus a suggestion chosen by pmValue.
 * initValues must run before initViews, because refreshViews, called from initViews, reads
 * fixedValue. Both the continue button and the return area just finish the activity.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.view.CircleProgressView;

public class ActivityResult extends Activity implements View.OnClickListener{
	
	private CircleProgressView circleView;
	private TextView statusDescText;
	private TextView totalText;
	private TextView indoorPmText;
	private TextView suggestText;
	private TextView percentText;
	private TextView filterStatusText;
	private LinearLayout frameLayoutReturn;
	private Button continueButton;
	private int pmValue,fixedValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_result);
		initValues();
		initViews();
	}
	
	private void initValues(){
		fixedValue = 5555;
	}
	
	private void initViews(){
		statusDescText = (TextView)findViewById(R.id.text_view_status_desc);
		totalText = (TextView)findViewById(R.id.text_view_total);
		indoorPmText = (TextView)findViewById(R.id.text_indoor_PM2_5);
		suggestText = (TextView)findViewById(R.id.suggest_content);
		percentText = (TextView)findViewById(R.id.txt_percent);
		filterStatusText = (TextView)findViewById(R.id.text_view_filter_status);
		frameLayoutReturn = (LinearLayout)findViewById(R.id.FrameLayoutReturn);
		frameLayoutReturn.setOnClickListener(this);
		circleView = (CircleProgressView)findViewById(R.id.circle_view);
		continueButton = (Button)findViewById(R.id.continue_clean);
		continueButton.setOnClickListener(this);
		refreshViews();
	}
	
	private void refreshViews(){
		circleView.setProgress(100);
		statusDescText.setText(filterTotalText(fixedValue));
		totalText.setText(totalText(fixedValue));
		percentText.setText(String.valueOf(pmValue));
		// The resource string is formatted with a font-tagged number and parsed by Html.fromHtml,
		// so the number shows red at 75 and above and green below.
		indoorPmText.setText(Html.fromHtml(indoorPmHtml(pmValue)));
		suggestText.setText(suggestContent(pmValue));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_clean:
			finish();
			break;
		case R.id.FrameLayoutReturn:
			finish();
			break;
		default:
			break;
		}	
	}

	private String totalText(int total){
		String params = String.valueOf(total);
		// Both text helpers pass the number as a string into a format resource.
		return getResources().getString(R.string.msg_filter_total2, params);
	}
	
	private String filterTotalText(int total){
		String params = String.valueOf(total);
		return getResources().getString(R.string.msg_filter_total, params);
	}
	
	private String indoorPmHtml(int pmValue) {
		String pmValueHtml;
		// Uses the same 75 threshold as suggestContent, so color and advice agree: 74 is green
		// with the good advice, and 75 is red with the bad.
		if (pmValue >= 75) {
			pmValueHtml = "<font color='#D60000'>" + pmValue + "</font>";
		} else {
			pmValueHtml = "<font color='#2cd00c'>" + pmValue + "</font>";
		}
		return getResources().getString(R.string.indoor_pm_value,pmValueHtml);
	}
	
	private String suggestContent(int pmValue){
		return (pmValue >= 75) ? getResources().getString(R.string.suggest_content_bad) : getResources().getString(R.string.suggest_content_good);
	}
	
}
