/*
 * Runs a two-step filter-change screen whose steps are fragments tagged "one" and "two" in
 * R.id.container, and reports entry, back and exit events through LbapReporter. On first creation
 * it adds step one, records the entry time in seconds, reads a stored counter and then increments
 * it. Back from step two swaps in a fresh step one; back from step one leaves the screen, and each
 * path reports event codes that depend on the entry type and on whether the user went back. It
 * also reacts to device control responses for the current device, sending an unauthorized device
 * to the add-device screen.
 */
package com.velberia.airpurifier.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.galbemex.R;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.toast.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ColatoriumChangeActivity extends AirpurifierBaseActivity {
	AirDeviceImpl device;
	private AppPrefs prefs;
	private Bundle arguments;
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
	 * activity is in the foreground.
	 */
	private BroadcastReceiver changeReceiver = new ChangeReceiver(this);
	/**
	 * These static fields are shared by every instance and outlive recreation in the same process;
	 * only a fresh onCreate with no saved state resets them.
	 */
	static int filterCount;
	static String entranceTime;
	static boolean filterReplaced = false;
	static boolean returnedToFirst = false; // 是否返回过上一层级
	static int entranceType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colatorium_change);
		device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
		// Read on every creation, so back on step two still hands step one the extras after a
		// recreation.
		arguments = getIntent().getExtras();
		if (savedInstanceState == null) {
			ChangeFragment cf = new ChangeFragment();
			cf.setArguments(arguments);
			getFragmentManager().beginTransaction().add(R.id.container, cf, "one").commit();
			// A missing extra counts as entry type 1; any value other than 1 or 2 reports nothing,
			// leaves the counter unchanged and keeps the previous entranceType.
			int extra = getIntent().getIntExtra("entrance_type", 1);
			prefs = AppPrefs.getInstance();
			filterCount = prefs.getInt("change_filter_count");
			entranceTime = String.valueOf(System.currentTimeMillis()/1000);
			returnedToFirst = false;
			if (extra == 1) {
				entranceType = 1;
				// The reported count is the value before the increment: a stored 3 is reported as
				// 3 and saved as 4.
				LbapReporter.reportChangeFilter(1, 2, 1, Integer.parseInt(entranceTime), device.getMac(), device.getPowerState(), String.valueOf(device.getFilterPercent()), filterCount);
				prefs.putInt("change_filter_count", prefs.getInt("change_filter_count") + 1);
			} else if (extra == 2) {
				entranceType = 2;
				LbapReporter.reportChangeFilter(4, 2, 1, Integer.parseInt(entranceTime), device.getMac(), device.getPowerState(), String.valueOf(device.getFilterPercent()), filterCount);
				prefs.putInt("change_filter_count", prefs.getInt("change_filter_count") + 1);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		// Step two is showing, so back returns to a new step one instead of leaving, and the flag
		// makes later exit reports use first code 3.
		if (fm.findFragmentByTag("two") != null) {
			returnedToFirst = true;
			ChangeFragment cf = new ChangeFragment();
			cf.setArguments(arguments);
			fm.beginTransaction().replace(R.id.container, cf, "one").commit();
			LbapReporter.reportChangeFilter(3, 3, filterReplaced ? 3 : 4, Integer.parseInt(entranceTime), device.getMac(), device.getPowerState(), String.valueOf(device.getFilterPercent()), filterCount);
		} else {
			super.onBackPressed();
			// Entry type 1 exits with first code 1, or 3 after a return to step one; type 2 exits
			// with 4, or 3 after a return; the third code is 3 if filterReplaced is set, else 4.
			if (entranceType == 1) {
				LbapReporter.reportChangeFilter(returnedToFirst ? 3 : 1, 2, filterReplaced ? 3 : 4, Integer.parseInt(entranceTime), device.getMac(), device.getPowerState(), String.valueOf(device.getFilterPercent()), filterCount);
			} else if (entranceType == 2) {
				LbapReporter.reportChangeFilter(returnedToFirst ? 3 : 4, 2, filterReplaced ? 3 : 4, Integer.parseInt(entranceTime), device.getMac(), device.getPowerState(), String.valueOf(device.getFilterPercent()), filterCount);
			}
		}
		
	}
	
	@Override
    protected void onResume() {
        registerReceiver(
        		changeReceiver,
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        super.onResume();
	}
    
    @Override
    protected void onPause() {
    	unregisterReceiver(changeReceiver);
    	super.onPause();
    }
    
    @Override
    public final void onSignalReceived(Signal event) {
        super.onSignalReceived(event);

        if (10003 == event.getCode()) {
            final String did = event.getExtras().getString("did");
            if (TextUtils.isEmpty(did)) {
            	return;
            }
            did.equals(device.getMac());
        }

        // Handle the device control response:
        if (10017 == event.getCode()) {
            final String did = event.getExtras().getString("did");
            // Ignores responses that carry no did or belong to a different device.
            if (!TextUtils.isEmpty(did) && did.equals(device.getMac())) {
            	String response = event.getExtras().getString("response");
            	try {
					JSONObject resJson = new JSONObject(response);
					// A nonzero ret marks a failed command; msg code 2 powers the device on if
					// needed, locks it and opens the add-device screen with the unauthorized and
					// set-password flags, and any other code shows the error text.
					if (0 != resJson.getInt("ret")) {
						JSONObject msg = resJson.getJSONObject("msg");
						String error = msg.getString("error");
			            if (2 == msg.getInt("code") ) {
			            	DeviceManager.powerOnDeviceIfNeeded(device);
			            	device.setLocked(true);
			            	Intent intent = new Intent(ColatoriumChangeActivity.this,
			            			ActivityAddDevice.class);
			            	intent.putExtra("AddDeviceUnAuth", true);
			            	intent.putExtra("setPasswd", true);
			            	startActivity(intent);
			            } else {
			            	ToastHelper.makeText(this,  error, Toast.LENGTH_LONG).showOrCancel();
			            }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            }
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
