/*
 * Opens the filter change flow on one of four first pages, chosen from the current device's state,
 * and reports which page was chosen. The launching intent's extras are passed as arguments to the
 * shown fragment, after filterType 0 and the device MAC under "did" are added. Session values such
 * as entrance type, filter life days, remaining percent and open timestamp are kept in static
 * fields, so they outlive the instance and are visible to other classes in the package. While
 * resumed, a receiver listens for system dialog close broadcasts. Signals either refresh the
 * device instance after a scan or handle an error response for this device.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.FilterMode;
import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.toast.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换滤网的流程界面，根据滤网状态选择显示的页面
 */
public class FilterChangeActivity extends AirpurifierBaseActivity {

	/**
	 * Fragments are created with each activity instance, but this class only shows the wash,
	 * washable, washable-done and normal ones.
	 */
	Fragment normalFragment = new FilterChooseTypeFragment();
	Fragment washFragment = new FilterWashFragment();
	Fragment settingsFragment = new FilterSettingsFragment();
	Fragment resetFragment = new FilterResetFragment();
	Fragment statusFragment = new FilterStepFourFragment();
	Fragment helpFragment = new FilterCompleteFragment();

	private Fragment washableFragment = new WashableFilterFragment();
	private Fragment washableDoneFragment = new WashableFilterDoneFragment();
	Fragment infoFragment = new FilterInfoFragment();

	static int statusCode11 = 11;
	static int statusCode12 = 12;

	private static int statusCode13 = 13;
	static int statusCode14 = 14;
	static int statusCode15 = 15;
	static int statusCode16 = 16;
	static int statusCode17 = 17;
	static int statusCode18 = 18;
	static int statusCode19 = 19;
	/**
	 * These values match the literal codes 8 to 11 that onCreate passes to reportChangeFilter.
	 */
	static int modeCode8 = 8;
	static int modeCode9 = 9;
	static int modeCode10 = 10;
	static int modeCode11 = 11;
	static int modeCode12 = 12;
	static int modeCode13 = 13;
	static int modeCode14 = 14;
	static int modeCode15 = 15;
	static int modeCode16 = 16;
	static int modeCode17 = 17;
	static int filterLifeDays;
	private static int entranceType;
	AirDeviceImpl device;
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives while the activity
	 * is in the foreground.
	 */
	private BroadcastReceiver closeDialogReceiver = new CloseDialogReceiver(
			this);
	private Bundle extras;
	static String filterRemaining;
	private static boolean didReceived;
	private AppPrefs deviceManager;
	static int openTimestamp;
	static boolean stateFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colatorium_change);
		// Setup runs only on first creation. On recreation the fragment manager restores the shown
		// fragment, device is fetched again, and extras and the static fields keep whatever they
		// already hold.
		if (savedInstanceState == null) {
			entranceType = getIntent().getIntExtra("entrance_type", 0);
			deviceManager = AppPrefs.getInstance();
			filterLifeDays = deviceManager.getFilterLifeDays();
			openTimestamp = (int) (System.currentTimeMillis() / 1000);
			didReceived = false;
			Intent intent = getIntent();
			String did = intent.getStringExtra("did");
			device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
			did = device.getMac();
			// Stored as the string form of the percent, for example "42", because the report takes
			// it as text.
			filterRemaining = String.valueOf(device.getFilterPercent());
			extras = getIntent().getExtras();
			FilterMode filterMode = device.getMode();
			extras.putInt("filterType", 0);
			extras.putString("did", did);
			// Order matters. A device type of 0 wins over washable mode, and washable mode splits
			// on a wash count above 15. Each branch shows a different fragment and reports its own code
			// with status 1.
			if (device.getDeviceType() == 0) {
				showFragment(washFragment);
				LbapReporter.reportChangeFilter(entranceType,
						11, 1, openTimestamp, did, 0,
						String.valueOf(filterRemaining), filterLifeDays);
			} else if (FilterMode.WASHABLE.equals(filterMode)) {
				// For example, a wash count of 16 opens the done page with code 10, while 15 opens
				// the washable page with code 9.
				if (device.getWashCount() > 15) {
					showFragment(washableDoneFragment);
					LbapReporter.reportChangeFilter(entranceType,
							10, 1, openTimestamp, did, 0,
							String.valueOf(filterRemaining), filterLifeDays);
				} else {
					showFragment(washableFragment);
					LbapReporter.reportChangeFilter(entranceType,
							9, 1, openTimestamp, did, 0,
							String.valueOf(filterRemaining), filterLifeDays);
				}
			} else {
				showFragment(normalFragment);
				LbapReporter.reportChangeFilter(entranceType,
						8, 1, openTimestamp, did, 0,
						String.valueOf(filterRemaining), filterLifeDays);
			}
		} else {
			device = (AirDeviceImpl) DeviceManager.getCurrentDevice();
		}
	}

	/**
	 * Uses add with the class name as the tag, and every shown fragment gets the same extras
	 * bundle as its arguments; this is only called on first creation, before the fragment is
	 * attached.
	 */
	private void showFragment(Fragment f) {
		f.setArguments(extras);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, f, f.getClass().getName()).commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Each register here is paired with exactly one unregister in onPause, which keeps the
		// receiver from being registered twice.
		registerReceiver(closeDialogReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(closeDialogReceiver);
		super.onPause();
	}

	@Override
	public void onSignalReceived(Signal signal) {
		super.onSignalReceived(signal);

		int code = signal.getCode();
		if (10003 == code) {
			String did = signal.getExtras().getString("did");
			if (!TextUtils.isEmpty(did) && did.equals(device.getMac())) {
			}
		} else if (10031 == code) {
			if (device != null) {
				String mac = device.getMac();
				DeviceManager dm = DeviceManager.getInstance();
				// Looks up the server's copy of the same device by MAC; if there is none, the old
				// instance is kept.
				AirDeviceImpl newDevice = (AirDeviceImpl) dm.getServerDevice(mac);
				if (newDevice != null) {
					Logger.logDebug("FilterChangeActivity", "update device instance after scan device finish");
					device = newDevice;
				}
			}
		} else if (10017 == code) {
			String did = signal.getExtras().getString("did");
			if (!TextUtils.isEmpty(did) && did.equals(device.getMac())) {
				String response = signal.getExtras().getString("response");
				try {
					// A nonzero "ret" marks an error, with details in a "msg" object holding
					// "error" text and a numeric "code". Malformed JSON or missing keys end in the
					// catch block, so nothing is shown.
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("ret") != 0) {
						JSONObject msg = jsonObject.getJSONObject("msg");
						String error = msg.getString("error");
						int code1 = msg.getInt("code");
						// Error code 2 powers the device on if needed, marks it locked and opens
						// the add-device flow with the unauthorized and set-password flags; any
						// other code shows the error text in a long toast.
						if (code1 == 2) {
							DeviceManager.powerOnDeviceIfNeeded(device);
							device.setLocked(true);
							openAddDeviceUnauth();
						} else {
							ToastHelper.INSTANCE.makeText(this, error, Toast.LENGTH_LONG)
									.showOrCancel();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void openAddDeviceUnauth() {
		Intent intent = new Intent(this, ActivityAddDevice.class);
		intent.putExtra("AddDeviceUnAuth", true);
		intent.putExtra("setPasswd", true);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
