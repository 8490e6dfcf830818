/*
 * Hosts an AutoSwitchListFragment in the fragmentContents container and wires the add button and
 * the fragment to helper listeners that receive this activity. The return area goes back, and
 * signal 10023 with ret 0 stores the length of the bundle's data array in deviceCount.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbemex.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchListFragment;
import com.xxx.framework.signal.Signal;

public class ActivitySetDeviceAutoSwitch extends AirpurifierBaseActivity implements View.OnClickListener{

	FragmentManager fragmentManager;
	TextView titleText;
	ImageButton addButton;
	/**
	 * Stays 0 until a 10023 signal with ret 0 arrives.
	 */
	int deviceCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_set_device_auto_switch);
		fragmentManager = getSupportFragmentManager();
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.textViewNavigationTitle);
		addButton = (ImageButton)findViewById(R.id.btnAdd);
		addButton.setOnClickListener(new AutoSwitchAddClickListener(this));
		AutoSwitchListFragment fragment = new AutoSwitchListFragment();
		fragment.setListener(new AutoSwitchSetListener(this));
		FragmentTransaction tx = fragmentManager.beginTransaction();
		// replace rather than add, so any fragment already in the container is swapped out instead
		// of stacked.
		tx.replace(R.id.fragmentContents, fragment);
		tx.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			ActivitySetDeviceAutoSwitch.super.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSignalReceived(Signal signal) {
		// Calling super first keeps the base handling of update, no-network and debug signals.
		super.onSignalReceived(signal);
		int code = signal.getCode();
		if (code == 10023) {
			Bundle bundle = signal.getExtras();
			int ret = bundle.getInt("ret");
			if (ret == 0) {
				String jsonStr[] = bundle.getStringArray("data");
				deviceCount = jsonStr.length;
			}
		}

	}

}
