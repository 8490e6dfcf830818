/*
 * Shows app information and two preference switches, with every clickable view routed to the one
 * onClick handler. initViews seeds both switches from AppPrefs, and both the "user_data_upload"
 * and "ai_prompt" keys default to true. Clicks open a web page, post an UpgradeTask through
 * AirPurifierService, close the screen, or flip and persist a preference. A fast burst of taps on
 * the hidden test view opens TestActivity.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.net.http.request.UpgradeTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ViewUtils;
import com.velberia.airpurifier.util.WebViewLauncher;

public class ActivityAbout extends AirpurifierBaseActivity implements
		View.OnClickListener {

	// for test: times of the last taps that open the test activity
	private long[] clickTimes = new long[4];

	private TextView swVersionText;
	private RelativeLayout checkVersionLayout;
	private RelativeLayout aboutUsLayout;
	private TextView titleText;
	private RelativeLayout policyLayout;
	private ToggleButton uploadDataToggle;
	private RelativeLayout uploadDataLayout;
	private ToggleButton aiPromptToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_about);
		initViews();
	}

	@Override
	public void onResume() {
        super.onResume();
	}

	private void initViews() {
		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.textViewNavigationTitle);
		titleText.setText(R.string.menu_about);

		uploadDataToggle = (ToggleButton) findViewById(R.id.btnUploadUserData);
		uploadDataToggle.setOnClickListener(this);
		// The stored value decides the switch's first state; the upload setting changes through
		// the switch and its row in onClick.
		uploadDataToggle.setChecked(AppPrefs.getInstance().getBoolean("user_data_upload", true));

		checkVersionLayout = (RelativeLayout) findViewById(R.id.lyt_about_check_version);
		checkVersionLayout.setOnClickListener(this);

		aboutUsLayout = (RelativeLayout) findViewById(R.id.lyt_about_us);
		aboutUsLayout.setOnClickListener(this);

		policyLayout = (RelativeLayout) findViewById(R.id.lyt_about_policy);
		policyLayout.setOnClickListener(this);

		aiPromptToggle = (ToggleButton) findViewById(R.id.btnAiPrompt);
		aiPromptToggle.setOnClickListener(this);
		boolean value = AppPrefs.getInstance().getBoolean("ai_prompt", true);
		aiPromptToggle.setChecked(value);

		uploadDataLayout = (RelativeLayout) findViewById(R.id.lyt_about_upload_user_data);
		uploadDataLayout.setOnClickListener(this);

		swVersionText = (TextView) findViewById(R.id.txtAboutSwVersion);
		swVersionText.setText(String.format(
				getResources().getString(R.string.txt_software_version),
				"2.5.0.215"));

		// Hidden entry to the test screen; see the tap window in onClick.
		ViewUtils.findView(this, R.id.v_test_activity).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_test_activity:
			// clickTimes works as a sliding window of the last four tap times: the array shifts
			// left, dropping the oldest, and the newest time goes in the last slot.
			System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
			clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
			// Opens the test screen only when the oldest of the four stored taps is within 500 ms
			// of now, that is, four taps in half a second. For example, taps at 1000, 1100, 1250
			// and 1400 ms with now at 1400 give 1000 >= 900, so it opens. Initial zero entries
			// fail the test once uptime exceeds 500 ms.
			if (clickTimes[0] >= SystemClock.uptimeMillis() - 500) {
				Intent intent = new Intent(this, TestActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.lyt_about_check_version:
			checkVersion();
			break;
		case R.id.lyt_about_us:
			WebViewLauncher.openWebView(this,
					"http://www.airapp.example/about/?f=bmapp",
					this.getString(R.string.btn_about_us));
			break;
		case R.id.FrameLayoutReturn:
			finish();
			break;
		case R.id.lyt_about_policy:
			WebViewLauncher.openWebView(this,
					"http://www.airapp.example/privacy/?f=bmapp",
					this.getString(R.string.btn_policy));
			break;
		// The toggle has already changed state when its click arrives, so the new value is
		// reported (1 for on, 0 for off) and saved.
		case R.id.btnUploadUserData:
			if (uploadDataToggle.isChecked()) {
				LbapReporter.reportStatic(1);
			} else {
				LbapReporter.reportStatic(0);
			}
			AppPrefs.getInstance().putBoolean("user_data_upload", uploadDataToggle.isChecked());
			break;
		// A click on the row must flip the switch itself, so the report and the saved value use
		// the inverse of the current state before setChecked applies it.
		case R.id.lyt_about_upload_user_data:
			boolean checked = uploadDataToggle.isChecked();
			if (checked) {
				LbapReporter.reportStatic(0);
			} else {
				LbapReporter.reportStatic(1);
			}
			AppPrefs.getInstance().putBoolean("user_data_upload", !checked);
			uploadDataToggle.setChecked(!checked);
			break;
		case R.id.btnAiPrompt:
			saveAiPrompt();
			break;
		default:
			break;
		}
	}

	/**
	 * save setting
	 */
	private void saveAiPrompt() {
		// Reads the state after the click has flipped it, so the stored value matches what the
		// switch shows.
		boolean isopen = aiPromptToggle.isChecked();
		AppPrefs.getInstance().putBoolean("ai_prompt", isopen);
	}

	/**
	 * Public and taking a View, the shape of a layout onClick handler. It flips the prompt switch
	 * by hand and then saves the new value.
	 */
	public void lytAiPromptClicked(View v) {
		boolean checked = aiPromptToggle.isChecked();
		aiPromptToggle.setChecked(!checked);
		saveAiPrompt();
	}

	private void checkVersion() {
		// Posts an upgrade check carrying the installed version name; the other arguments are
		// fixed values.
		AirPurifierService.onEvent(new UpgradeTask(this,
				AppHolder.getInstance().getApp().getVersionName(),
				1, "android", "cmcc", true));
	}
}
