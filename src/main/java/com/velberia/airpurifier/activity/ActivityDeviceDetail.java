/*
 * An Android screen for one air purifier: it shows the purifier's live readings, a comparison of
 * today's indoor and outdoor PM2.5, a seven-day report chart, and a set of device settings.
 * onCreate only binds views and listeners. onResume reads the current device from DeviceManager,
 * the user's preferences and the outdoor PM2.5, then fills the screen through refreshDeviceStatus.
 * After that, signals passed to onSignalReceived redraw the readings, fill and cache the report
 * chart, apply rename and delete results and handle command errors. User taps send commands to the
 * device, but a local device must be connected and its password verified first.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cm.ui.ActionMenu;
import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.CityCodeManager;
import com.velberia.airpurifier.stats.WeatherManager;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.api.user.WeatherLogTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.view.AirQualityBarChartView;
import com.velberia.airpurifier.view.ConfirmDialog;
import com.velberia.airpurifier.view.ShareDialog;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.network.NetworkType;
import com.xxx.framework.toast.ToastHelper;
import com.xxx.framework.util.DateFormatUtil;
import com.xxx.framework.util.DisplayUtil;
import com.xxx.framework.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on onResume having set currentDevice before any click, signal or refresh touches it,
 * because those paths dereference it without a null check.
 */
public class ActivityDeviceDetail extends AirpurifierBaseActivity implements OnClickListener {
	private TextView txtTitle, txtPM25, txtPM10, txtPM25dw, txtPM10dw,
			txtTemp, txtHumid, txtPoisonGas, txtFilterInfo, txtDeviceVersion;
	private TextView chartCompareText, chartDevicePm25Text, chartOutPm25Text;
	private TextView shareText;
	private TextView txtDeviceName;

	private TextView powerConsumeText, powerConsumeDescText;

	private RelativeLayout lytTodayChart, lytDeviceFilterInfo,
			lytChangeDeviceName, lytChangeDevicePasswd, lytDeleteUserDevice;
	private RelativeLayout lytFanMode, lytChildLock;
	private RelativeLayout lytAutoSwitchSet;

	private ToggleButton aiPromptSwitcher, aiSwitcher,
			childLockSwitcher, sleepModeSwitcher;
	private View vTodayOutPM25, vTodayDevicePM25;
	private LinearLayout lytDeviceStatus, fanModeLayoutWrapper, childLockLayoutWrapper,
			filterInfoLayoutWrapper, deviceVersionLayoutWrapper,
			sleepModeLayoutWrapper;

	private AirQualityBarChartView reportChartView;
	private ProgressBar progressReport;

	private Button btnMute, btnAuth, btnPowerOff;
	private ImageView imgFanSpeed;

	private String[] fanModeNames, switchModeNames, filterStatusNames;
	int reportRequestCount = 0;

	private ShareDialog shareDialog;

	/**
	 * Outdoor PM2.5 read from the weather data in onResume. It stays 0 when that value is missing
	 * or not a number, and 0 makes both "how much cleaner" percentages come out as 0.
	 */
	private int outDoorPM25;

	/**
	 * Fetched again on every onResume, so the screen always follows whichever device DeviceManager
	 * currently holds.
	 */
	AirDeviceImpl currentDevice;
	/**
	 * Last seven-day report list received by signal. The same list is also stored in the app's
	 * shared data so a later resume on the same day can reuse it.
	 */
	private ArrayList reportDataList;
	private static Drawable[] fanIcons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_device_detail);

		// 设置字体
		AppHolder instance = AppHolder.getInstance();
		AirPurifierApp app = instance.getApp();
		// This light typeface is applied to every numeric reading below, so all the figures render
		// in the same face.
		Typeface ttf = app.getLightTypeface();

		this.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

		// 设置标题色
		this.findViewById(R.id.navigationBarTop).setBackgroundColor(
				Color.rgb(0x60, 0xa8, 0xff));
		txtTitle = (TextView) this
				.findViewById(R.id.textViewNavigationTitle);

		txtPM25 = (TextView) findViewById(R.id.txtDevicePM25);
		txtPM25.setTypeface(ttf);
		txtPM25dw = (TextView) findViewById(R.id.txtDevicePM25dw);
		txtPM25dw.setTypeface(ttf);

		txtPM10 = (TextView) findViewById(R.id.txtDevicePM10);
		txtPM10.setTypeface(ttf);
		txtPM10dw = (TextView) findViewById(R.id.txtDevicePM10dw);
		txtPM10dw.setTypeface(ttf);

		txtTemp = (TextView) findViewById(R.id.txtDeviceTemp);
		txtTemp.setTypeface(ttf);
		txtHumid = (TextView) findViewById(R.id.txtDeviceHumdity);
		txtHumid.setTypeface(ttf);
		txtPoisonGas = (TextView) findViewById(R.id.txtDevicePoisonGas);
		txtPoisonGas.setTypeface(ttf);

		powerConsumeText = (TextView) findViewById(R.id.txtPowerConsume);
		powerConsumeText.setTypeface(ttf);

		powerConsumeDescText = (TextView) findViewById(R.id.txtPowerConsumeDesc);

		imgFanSpeed = (ImageView) findViewById(R.id.imgFanSpeed);

		// filterStatusNames is indexed 0 to 3 by refreshDeviceStatus, so the array resource needs
		// at least four entries.
		fanModeNames = getResources().getStringArray(R.array.array_fan_modes);
		switchModeNames = getResources().getStringArray(
				R.array.array_switch_modes);
		filterStatusNames = getResources().getStringArray(
				R.array.array_filter_status);

		lytFanMode = (RelativeLayout) findViewById(R.id.lyt_fan_mode);

		btnMute = (Button) findViewById(R.id.btnMute);
		btnAuth = (Button) findViewById(R.id.btnAuto);
		btnPowerOff = (Button) findViewById(R.id.btnPower);
		btnMute.setOnClickListener(this);
		btnAuth.setOnClickListener(this);
		btnPowerOff.setOnClickListener(this);

		aiPromptSwitcher = (ToggleButton) findViewById(R.id.btnAiPrompt);
		aiPromptSwitcher.setOnClickListener(this);
		childLockSwitcher = (ToggleButton) findViewById(R.id.btnChildLock);
		childLockSwitcher.setOnClickListener(this);
		sleepModeSwitcher = (ToggleButton) findViewById(R.id.btnSleepModeSwitch);
		sleepModeSwitcher.setOnClickListener(this);
		aiSwitcher = (ToggleButton) findViewById(R.id.btnAiSwitch);
		aiSwitcher.setOnClickListener(this);

		lytChildLock = (RelativeLayout) findViewById(R.id.lytChildLock);

		txtFilterInfo = (TextView) findViewById(R.id.tvDeviceFilterInfo);

		lytDeviceFilterInfo = (RelativeLayout) findViewById(R.id.lyt_device_filter_info);
		lytDeviceFilterInfo.setOnClickListener(this);

		lytAutoSwitchSet = (RelativeLayout) findViewById(R.id.lyt_device_auto_swicth_set);
		lytAutoSwitchSet.setOnClickListener(this);

		txtDeviceName = (TextView) findViewById(R.id.txtDeviceName);// 设备名称

		lytChangeDeviceName = (RelativeLayout) findViewById(R.id.lyt_change_device_name);
		lytChangeDeviceName.setOnClickListener(this);
		lytChangeDevicePasswd = (RelativeLayout) findViewById(R.id.lyt_change_device_passwd);
		lytChangeDevicePasswd.setOnClickListener(this);

		progressReport = (ProgressBar) findViewById(R.id.progressBarReportView);
		reportChartView = (AirQualityBarChartView) findViewById(R.id.viewAirReport);

		lytDeleteUserDevice = (RelativeLayout) findViewById(R.id.lyt_delete_user_device);
		lytDeleteUserDevice.setOnClickListener(this);

		shareText = (TextView) findViewById(R.id.txt_click_to_share);
		shareText.setOnClickListener(this);

		txtDeviceVersion = (TextView) findViewById(R.id.txtDeviceVersionIinfo);

		lytDeviceStatus = (LinearLayout) findViewById(R.id.lytDeviceStatus);

		fanModeLayoutWrapper = (LinearLayout) findViewById(R.id.lyt_fan_mode_with_divider);
		childLockLayoutWrapper = (LinearLayout) findViewById(R.id.lytChildLock_with_divider);
		sleepModeLayoutWrapper = (LinearLayout) findViewById(R.id.lytSleepModeSwitch_withDivider);
		filterInfoLayoutWrapper = (LinearLayout) findViewById(R.id.lyt_device_filter_info_with_divider);
		deviceVersionLayoutWrapper = (LinearLayout) findViewById(R.id.lyt_device_version_with_divider);

		txtDeviceVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		lytTodayChart = (RelativeLayout) findViewById(R.id.lytChartToday);
		chartCompareText = (TextView) findViewById(R.id.tvCompareText);
		chartDevicePm25Text = (TextView) findViewById(R.id.chartDevicePM25);
		chartDevicePm25Text.setTypeface(ttf);
		chartOutPm25Text = (TextView) findViewById(R.id.chartOutPM25);
		chartOutPm25Text.setTypeface(ttf);
		vTodayOutPM25 = findViewById(R.id.vTodayOutPM25);
		vTodayDevicePM25 = findViewById(R.id.vTodayDevicePM25);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloaded on each resume rather than kept from onCreate, so a device chosen on another
		// screen shows up here on return.
		currentDevice = (AirDeviceImpl) DeviceManager.getCurrentDevice();

		// With no current device, the user gets a toast and the rest of the setup is skipped.
		if (currentDevice == null) {
			ToastHelper.makeText(this, "设备信息被重置，请重新打开应用。", Toast.LENGTH_SHORT)
					.showOrCancel();
			return;
		} else {
			txtTitle.setText(currentDevice.getName());
			// The AI prompt preference defaults to true when it has never been saved.
			boolean aiPromptEnabled = AppPrefs.getInstance().getBoolean(
					"ai_prompt", true);
			aiPromptSwitcher.setChecked(aiPromptEnabled);
			Set<String> aiDevices = AppPrefs.getInstance().getStringSet(
					"ai_switch");

			// "ai_switch" holds a set of device MACs, and the switch is on only if this device's
			// MAC is in that set.
			aiSwitcher.setChecked(aiDevices.contains(currentDevice.getMac()));
			// update ui from context
			refreshDeviceStatus();

			// The spinner stays visible until report data arrives, either from the cache below or
			// from a later signal.
			progressReport.setVisibility(View.VISIBLE);
			reportChartView.setVisibility(View.GONE);

			// Falls back to the first known city code when none is current. With an empty list the
			// lookup uses null.
			String did = CityCodeManager.getInstance().getCurrentCityCode();
			if (TextUtils.isEmpty(did)) {
				List<String> dids = CityCodeManager.getInstance().getCityCodes();
				if (dids.size() > 0) {
					did = dids.get(0);
				} else {
					did = null;
				}
			}

			// 解析室外PM2.5
			int am = 0;
			// Any failure here, such as no weather entry or a non-numeric pm25 string, is caught
			// and leaves the outdoor value at 0.
			try {
				am = Integer.valueOf(WeatherManager.getInstance().getWeatherInfo(did).pm25);

			} catch (Exception e) {
				e.printStackTrace();
			}

			outDoorPM25 = am;
		}

		refreshDeviceStatus();

		// The cache key is the prefix plus the MAC plus today's date, for example the prefix +
		// "AA:BB" + "2020-01-02", so a cached report is reused only for the same device on the
		// same calendar day.
		ArrayList data = (ArrayList) AirPurifierApp.getSharedData("7DAYTRPORT_"
				+ currentDevice.getMac()
				+ DateFormatUtil.format(new Date(),
						"yyyy-MM-dd"));
		if (data != null) {
			reportChartView.setData(data);
			progressReport.setVisibility(View.GONE);
			reportChartView.setVisibility(View.VISIBLE);
		} else {
			// On a cache miss, a report request goes to the service. The reply comes back as
			// signal 10007 and is handled in onSignalReceived.
			AirPurifierService.onEvent(new WeatherLogTask(this,
					CloudAccountModel.getInstance().getUid(), currentDevice.getMac(),
					CloudAccountModel.getInstance().getSessionId()));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public final void onSignalReceived(Signal message) {

		super.onSignalReceived(message);

		// Code 999 only swaps the spinner for the chart and does not change the chart data.
		if (message.getCode() == 999) {
			progressReport.setVisibility(View.GONE);
			reportChartView.setVisibility(View.VISIBLE);
		}

		// Status updates are filtered by the "did" extra, so signals meant for other devices do
		// not redraw this screen.
		if (10003 == message.getCode()) {
			String did = message.getExtras().getString("did");
			if (TextUtils.isEmpty(did)) {
				return;
			}

			if (currentDevice != null && did.equals(currentDevice.getMac())) {
				Logger.info(
						getClass(),
						"------------ refreshDeviceStatus ----------------");
				refreshDeviceStatus();
			}
		}

		// 处理7日报告回调
		if (10007 == message.getCode()) {
			// Caches the list under the same per-device, per-day key that onResume reads, so
			// returning to this screen today skips the network request.
			reportDataList = message.getExtras()
					.getParcelableArrayList("list");
			AirPurifierApp.putSharedData("7DAYTRPORT_" + currentDevice.getMac()
					+ DateFormatUtil.format(new Date(),
							"yyyy-MM-dd"), reportDataList);// 把7日报告数据缓存
			reportChartView.setData(reportDataList);
			progressReport.setVisibility(View.GONE);
			reportChartView.setVisibility(View.VISIBLE);
		}

		if (10015 == message.getCode()) {
			int ret = message.getExtras().getInt("ret");
			// Only ret 0 refreshes the labels. They are re-read from currentDevice.getName()
			// rather than from the message.
			if (ret == 0) {
				this.txtDeviceName.setText(currentDevice.getName());
				txtTitle.setText(currentDevice.getName());
			}
		}

		// 删除设备结果
		if (10008 == message.getCode()) {
			// On success, the device's MAC is removed from the AI switch set, its saved name and
			// its device data, and the updated set is written back before the screen closes.
			int ret = message.getExtras().getInt("ret");
			if (ret == 0) {
				Set<String> aiDevices = AppPrefs.getInstance()
						.getStringSet("ai_switch");
				aiDevices.remove(currentDevice.getMac());
				AppPrefs.getInstance().removeDeviceName(
						currentDevice.getMac());
				AppPrefs.getInstance().putStringSet("ai_switch", aiDevices);
				AppPrefs.getInstance().removeDeviceData(
						currentDevice.getMac());

				// A local device also loses its cloud flag and its connection. Both kinds of
				// device are then dropped from the server device list.
				if (currentDevice.isLocalDevice()) {
					currentDevice.removeFlags(AirDeviceImpl.FLAG_CLOUD);
					currentDevice.setConnected(false);
					currentDevice.disconnect();
					DeviceManager.getInstance().getServerDevices().remove(currentDevice);
				} else {
					DeviceManager.getInstance().getServerDevices().remove(currentDevice);
				}
				this.finish();
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() { // 这里调用的是Activity的runOnUiThread方法
						timer.cancel();
						ActivityDeviceDetail.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
					}
				}, 50L);

			} else {
				ToastHelper.makeText(this, "删除失败！", Toast.LENGTH_LONG).showOrCancel();
			}
		}

		// The "response" extra is parsed as JSON. A nonzero "ret" carries a "msg" object holding
		// an error text and a numeric code.
		if (10017 == message.getCode()) {
			String did = message.getExtras().getString("did");
			if (TextUtils.isEmpty(did))
				return;

			if (currentDevice != null && did.equals(currentDevice.getMac())) {
				String errorMsg = message.getExtras().getString("response");
				try {
					JSONObject json = new JSONObject(errorMsg);
					int ret = json.getInt("ret");
					if (ret != 0) {
						JSONObject msg = json.getJSONObject("msg");
						String e = msg.getString("error");
						int code = msg.getInt("code");
						// Code 2 powers the device on if needed, marks it locked and opens the
						// password screen. Any other code shows the error text in a toast.
						if (code == 2) {
							DeviceManager.powerOnDeviceIfNeeded(currentDevice);
							currentDevice.setLocked(true);
							showPasswordSetup();
						}
						else
							ToastHelper.makeText(this, e, Toast.LENGTH_LONG)
									.showOrCancel();
					}
				} catch (JSONException e1) {
					// A reply that is not valid JSON is only logged, and the user sees nothing.
					e1.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Logger.debug(getClass(), v.getId() + "  -- clicked!");
		
		// 以下操作无网络时也能使用
		if (v.getId() == R.id.btnAiPrompt
				|| v.getId() == R.id.btnAiPrompt
				|| v.getId() == R.id.btnAiSwitch
				|| v.getId() == R.id.FrameLayoutReturn
				|| v.getId() == R.id.lyt_change_device_passwd
				|| v.getId() == R.id.lyt_device_filter_info || WifiNetworkHelper.getInstance().getNetworkType() != NetworkType.None) {
			// Reached when the id is one of the listed offline-capable ids or when any network is
			// present. Other ids fall to the else branch, which shows a no-network toast.
			switch (v.getId()) {
			case R.id.FrameLayoutReturn:
				super.onBackPressed();
				break;
			case R.id.btnAiPrompt:
				saveAiPrompt();
				break;
			// The three mode buttons share one guard: a local device that is still connecting gets
			// a toast, and one that is connected but has no verified password opens password
			// setup. Otherwise the mode is sent, with 2 for this button, 1 for mute and 0 for
			// auto, matching the highlight choice in refreshDeviceStatus.
			case R.id.btnPower:
				if (currentDevice.isLocalDevice() && !currentDevice.isConnected()) {
					ToastHelper.makeText(this, "连接中，请稍后操作。", Toast.LENGTH_LONG)
							.showOrCancel();
				} else if (currentDevice.isLocalDevice() && currentDevice.isConnected()
						&& !currentDevice.isPasswordVerified()) {
					showPasswordSetup();
				} else {
					currentDevice.setSpeedMode(2);
				}
				break;
			case R.id.btnChildLock:
				toggleChildLock();
				break;
			case R.id.btnSleepModeSwitch:
				toggleSleepMode();
				break;
			case R.id.btnMute:
				if (currentDevice.isLocalDevice() && !currentDevice.isConnected()) {
					ToastHelper.makeText(this, "连接中，请稍后操作。", Toast.LENGTH_LONG)
							.showOrCancel();
				} else if (currentDevice.isLocalDevice() && currentDevice.isConnected()
						&& !currentDevice.isPasswordVerified()) {
					showPasswordSetup();
				} else {
					currentDevice.setSpeedMode(1);
				}
				break;
			case R.id.btnAuto:
				if (currentDevice.isLocalDevice() && !currentDevice.isConnected()) {
					ToastHelper.makeText(this, "连接中，请稍后操作。", Toast.LENGTH_LONG)
							.showOrCancel();
				} else if (currentDevice.isLocalDevice() && currentDevice.isConnected()
						&& !currentDevice.isPasswordVerified()) {
					showPasswordSetup();
				} else {
					currentDevice.setSpeedMode(0);
				}
				break;
			case R.id.btnAiSwitch:
				toggleAiSwitch();
				break;
			case R.id.lyt_device_filter_info:
				startActivity(new Intent(this, ActivityFilterScreen.class));
				break;
			case R.id.lyt_device_auto_swicth_set:
				startActivity(new Intent(this, ActivitySetDeviceAutoSwitch.class));
				break;
			case R.id.lyt_change_device_name:
				// 更改设备名
				Intent intent = new Intent(this, ActivityAddDevice.class);

				intent.putExtra("to_change_name", true);
				startActivity(intent);
				break;
			case R.id.lyt_change_device_passwd:// 修改密码
				Intent intent1 = new Intent(this, ActivityAddDevice.class);

				intent1.putExtra("to_change_password", true);
				startActivity(intent1);
				break;
			case R.id.lyt_delete_user_device:
				ActionMenu buttons1 = new ActionMenu();
				buttons1.put("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				buttons1.put("删除设备", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				ConfirmDialog dd = new ConfirmDialog(
						ActivityDeviceDetail.this,
						getString(R.string.dlg_title_promote_del_device),
						getString(R.string.dlg_msg_delete_user_device), buttons1);
				dd.dialog.show();
				break;
			case R.id.txt_click_to_share:
				shareMessage(v);
				break;
			}
		} else {
			// The toggle has already flipped its own checked state on tap, so it is set back to
			// the device's real child-lock state when the command is refused for lack of network.
			if (v.getId() == R.id.btnChildLock) {
				childLockSwitcher.setChecked(currentDevice.isChildrenGuard());
			}

			ToastHelper.makeTextFromResource(this, R.string.no_network_connected, Toast.LENGTH_SHORT).showOrCancel();
		}

	}

	/**
	 * Stores the switch's current checked state, so the caller must set the switch before calling
	 * this.
	 */
	private void saveAiPrompt() {
		AppPrefs.getInstance().putBoolean("ai_prompt",
				aiPromptSwitcher.isChecked());
	}

	/**
	 * Uses the same connecting and password guard as the mode buttons, but powers the device on
	 * before opening password setup. When allowed, the switch's checked state is sent as the new
	 * child-lock value.
	 */
	private void toggleChildLock() {
		if (currentDevice.isLocalDevice() && !currentDevice.isConnected()) {
			ToastHelper.makeText(this, "连接中，请稍后操作。", Toast.LENGTH_LONG)
					.showOrCancel();
		} else if (currentDevice.isLocalDevice() && currentDevice.isConnected()
				&& !currentDevice.isPasswordVerified()) {
			DeviceManager.powerOnDeviceIfNeeded(currentDevice);
			showPasswordSetup();
		} else {
			currentDevice.setChildrenGuard(childLockSwitcher.isChecked());
		}
	}

	/**
	 * Adds or removes this MAC in the "ai_switch" set to match the switch. When turning on for a
	 * locked device, it saves the device password; when turning off, it removes stored device
	 * data. It reports action 31 or 30, with 1 for a local device, then writes the set and the
	 * device name back.
	 */
	private void toggleAiSwitch() {
		Set<String> aiDevices = AppPrefs.getInstance().getStringSet(
				"ai_switch");
		if (aiSwitcher.isChecked()) {
			aiDevices.add(currentDevice.getMac());
			if (currentDevice.isLocked()) {
				AppPrefs.getInstance().saveDevicePassword(
						currentDevice.getMac(),
						currentDevice.getPassword());
			}
		} else {
			aiDevices.remove(currentDevice.getMac());
			AppPrefs.getInstance().removeDeviceData(
					currentDevice.getMac());
		}

		// 上报
		LbapReporter.reportAppControl(currentDevice.isLocalDevice() ? 1 : 0, aiSwitcher.isChecked() ? 31 : 30, currentDevice.getMac());
		AppPrefs.getInstance().putStringSet("ai_switch", aiDevices);
		AppPrefs.getInstance().setDeviceName(currentDevice.getMac(),
				currentDevice.getName());
	}

	/**
	 * 分享开始
	 */
	public void shareMessage(View v) {

		// Sharing needs a network, so with none it shows a toast and opens no dialog.
		if (WifiNetworkHelper.getInstance().getNetworkType() == NetworkType.None) {
			ToastHelper.makeTextFromResource(this, R.string.no_network_connected, Toast.LENGTH_SHORT).showOrCancel();
			return;
		}

		// Indoor PM2.5 is clamped to 0 through 500. The outdoor value is used as stored and is not
		// clamped here.
		int cm = currentDevice.getPm25();
		if (cm < 0) {
			cm = 0;
		}
		if (cm > 500) {
			cm = 500;
		}
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this);
		}

		int am = outDoorPM25;
		int pbdc = 0;
		if (am != 0) {
			// Integer arithmetic: with outdoor 200 and indoor 50, (200 - 50) * 100 / 200 = 75. If
			// indoor is higher than outdoor, the result is negative and is raised to 0.
			pbdc = (am - cm) * 100 / am;// 0-100
		}
		if (pbdc < 0) {
			pbdc = 0;
		}

		// The first argument is a template with three %d slots, and cm, am and pbdc are passed
		// along with the two formatted texts so the dialog can fill it.
		shareDialog
				.setShareContent(
						"http://www.share.example/weixin/app-share/share2.html?f=bmapp&num1=%d&num2=%d&num3=%d",
						String
								.format("现在室外的PM2.5高达%s，我家里却只有%s，我比别人少吸%s%%的雾霾。只要898元就能让家里空气变得跟三亚一样好，你也看看吧：",
										am, cm, pbdc),
						String.format(
								getString(R.string.txt_share_day_report_message1),
								cm)
								+ String.format(
										getString(R.string.txt_share_day_report_message2),
										am)
								+ String
										.format(getString(R.string.txt_share_day_report_message3),
												pbdc + "%"),
						cm, am, pbdc, 1);
		shareDialog.showDefaultDialog();
	}

	/**
	 * Opens the add-device screen with both extras set, which that screen reads as "device not yet
	 * authorised, set a password".
	 */
	private void showPasswordSetup() {
		Intent intent = new Intent(this, ActivityAddDevice.class);
		intent.putExtra("AddDeviceUnAuth", true);
		intent.putExtra("setPasswd", true);
		startActivity(intent);
	}

	/**
	 * Redraws everything from currentDevice and outDoorPM25. It runs on resume and for each status
	 * signal addressed to this device.
	 */
	private void refreshDeviceStatus() {
		// 更新PM2.5等信息
		boolean isOn = currentDevice.getPowerState() == 1;
		// Readings count as live only when the power state is 1 and the device is not offline. A
		// device that is online but powered off falls to the placeholder branch.
		boolean isConnected = isOn && !currentDevice.isOffline();

		if (isConnected) {
			// The reading indexes used are 3 for PM2.5, 6 for PM10, 1 for temperature and 2 for
			// humidity. The temperature and humidity texts get a degree or percent sign added.
			txtPM25.setText(currentDevice.getReadingText(3));
			txtPM10.setText(currentDevice.getReadingText(6));
			txtTemp.setText(currentDevice.getReadingText(1) + "°");
			txtHumid.setText(currentDevice.getReadingText(2) + "%");
			if (currentDevice.getTvoc() == 0) {
				// TVOC levels 0 to 3 map to four descriptive labels, and -1 shows a "detecting"
				// text. Any other value leaves the previous text in place.
				txtPoisonGas.setText("无");
			} else if (currentDevice.getTvoc() == 1) {
				txtPoisonGas.setText("少量");
			} else if (currentDevice.getTvoc() == 2) {
				txtPoisonGas.setText("较多");
			} else if (currentDevice.getTvoc() == 3) {
				txtPoisonGas.setText("强烈");
			} else if (currentDevice.getTvoc() == -1) {
				txtPoisonGas.setText("检测中");
			}

			// Exactly one button is highlighted, with the "on" background and white text: 0
			// highlights auto, 1 mute and 2 power. Any other mode leaves all three off.
			int fanMode = currentDevice.getSpeedMode();
			if (fanMode == 0) {
				btnAuth.setBackgroundResource(R.drawable.btn_auto_on);
				btnMute.setBackgroundResource(R.drawable.btn_mute_off);
				btnPowerOff.setBackgroundResource(R.drawable.btn_power_off);
				btnAuth.setTextColor(Color.WHITE);
				btnMute.setTextColor(Color.BLACK);
				btnPowerOff.setTextColor(Color.BLACK);
			} else if (fanMode == 1) {
				btnAuth.setBackgroundResource(R.drawable.btn_auto_off);
				btnMute.setBackgroundResource(R.drawable.btn_mute_on);
				btnPowerOff.setBackgroundResource(R.drawable.btn_power_off);
				btnAuth.setTextColor(Color.BLACK);
				btnMute.setTextColor(Color.WHITE);
				btnPowerOff.setTextColor(Color.BLACK);
			} else if (fanMode == 2) {
				btnAuth.setBackgroundResource(R.drawable.btn_auto_off);
				btnMute.setBackgroundResource(R.drawable.btn_mute_off);
				btnPowerOff.setBackgroundResource(R.drawable.btn_power_on);
				btnAuth.setTextColor(Color.BLACK);
				btnMute.setTextColor(Color.BLACK);
				btnPowerOff.setTextColor(Color.WHITE);
			} else {
				btnAuth.setBackgroundResource(R.drawable.btn_auto_off);
				btnMute.setBackgroundResource(R.drawable.btn_mute_off);
				btnPowerOff.setBackgroundResource(R.drawable.btn_power_off);
				btnAuth.setTextColor(Color.BLACK);
				btnMute.setTextColor(Color.BLACK);
				btnPowerOff.setTextColor(Color.BLACK);
			}

			// Levels 1 to 5 index the five fan icons 0 to 4.
			int fanLevel = currentDevice.getWindLevel();// [1,5]
			ImageView imgFanSpeed = this.imgFanSpeed;
			AirPurifierApp app = AppHolder.getInstance().getApp();
			// The fan icons are built once and kept for the process, so later refreshes
			// reuse the same Drawables.
			if (fanIcons == null) {
				fanIcons = new Drawable[] {
						app.getResources().getDrawable(
								R.drawable.list_indication_fan_1),
						app.getResources().getDrawable(
								R.drawable.list_indication_fan_2),
						app.getResources().getDrawable(
								R.drawable.list_indication_fan_3),
						app.getResources().getDrawable(
								R.drawable.list_indication_fan_4),
						app.getResources().getDrawable(
								R.drawable.list_indication_fan_5) };
			}
			imgFanSpeed.setImageDrawable(fanIcons[fanLevel - 1]);
			// Estimated daily energy in kWh is the level times 8 times 24 hours divided by 1000.
			// Level 3 gives 0.576, shown as "0.6", and the cost text uses 0.576 * 0.5 = 0.288.
			float pc = fanLevel * 8.0f * 24.0f / 1000.0f;
			String ds = String.format("%.1f", pc);
			String dsDesc = String.format(
					getString(R.string.power_consume_desc), pc * 0.5);// 每千瓦时按0.5元
			// 价格计算
			powerConsumeText.setText(ds);
			powerConsumeDescText.setText(dsDesc);

		} else {
			// Placeholders replace the readings and the fan icon is cleared. The mode buttons keep
			// whatever look they had before.
			txtPM25.setText("---");
			txtPM10.setText("---");
			txtTemp.setText("--- °");
			txtHumid.setText("--- %");
			txtPoisonGas.setText("---");
			lytFanMode.setClickable(false);

			imgFanSpeed.setImageDrawable(null);
		}
		// The child-lock switch and, further down, the sleep switch are reset from the device on
		// every refresh, which undoes any optimistic toggle the device did not accept.
		childLockSwitcher.setChecked(currentDevice.isChildrenGuard());

		// Both values are clamped to 0 through 500 before drawing the bars. The device PM2.5 label
		// uses the raw reading text, while the outdoor label shows the clamped number.
		int cm = currentDevice.getPm25();
		if (cm > 500) {
			cm = 500;
		}
		if (cm < 0) {
			cm = 0;
		}
		chartDevicePm25Text.setText(currentDevice.getReadingText(3));
		int am = outDoorPM25;
		if (am > 500) {
			am = 500;
		}
		if (am < 0) {
			am = 0;
		}
		chartOutPm25Text.setText(String.valueOf(am));

		// Bar height is 0.26 dp per unit, so the maximum of 500 gives a 130 dp bar.
		vTodayDevicePM25.getLayoutParams().height = DisplayUtil.dpToPx(this,
				cm * 0.26f);// dp
		vTodayOutPM25.getLayoutParams().height = DisplayUtil.dpToPx(this,
				am * 0.26f);// dp

		vTodayDevicePM25.invalidate();
		vTodayOutPM25.invalidate();

		int pbdc = 0;
		if (am != 0) {
			// Same percentage as in shareMessage but in float: outdoor 150 and indoor 30 gives 120
			// / 150 * 100 = 80.
			pbdc = (int) (((float) (am - cm)) / am * 100);
		}

		if (pbdc < 0) {
			pbdc = 0;
		}

		chartCompareText.setText(String.format(
				getString(R.string.msg_compare_result), pbdc + "%"));

		if (!currentDevice.isOffline()) {

			if (isConnected) {
				// An online but powered-off device hides the readings, fan mode and chart, but
				// still shows child lock, filter, version and sleep settings.
				lytDeviceStatus.setVisibility(View.VISIBLE);
				fanModeLayoutWrapper.setVisibility(View.VISIBLE);
				lytTodayChart.setVisibility(View.VISIBLE);
			} else {
				lytDeviceStatus.setVisibility(View.GONE);
				fanModeLayoutWrapper.setVisibility(View.GONE);
				lytTodayChart.setVisibility(View.GONE);
			}
			childLockLayoutWrapper.setVisibility(View.VISIBLE);
			filterInfoLayoutWrapper.setVisibility(View.VISIBLE);
			deviceVersionLayoutWrapper.setVisibility(View.VISIBLE);
			sleepModeLayoutWrapper.setVisibility(View.VISIBLE);
		} else {
			// Offline hides every section, including the settings.
			lytDeviceStatus.setVisibility(View.GONE);
			fanModeLayoutWrapper.setVisibility(View.GONE);
			childLockLayoutWrapper.setVisibility(View.GONE);
			sleepModeLayoutWrapper.setVisibility(View.GONE);
			filterInfoLayoutWrapper.setVisibility(View.GONE);
			deviceVersionLayoutWrapper.setVisibility(View.GONE);
			lytTodayChart.setVisibility(View.GONE);
		}

		sleepModeSwitcher.setChecked(currentDevice.isSleepModeSwitch());
		// A negative filter percent means the device gave none, so it is estimated from run hours
		// against a 4500-hour life. For example, 900 hours gives round(3600 * 100 / 4500) = 80,
		// and more than 4500 hours gives 0.
		int per = currentDevice.getFilterPercent();
		if (per < 0) {
			int usedHours = currentDevice.getRunHours();
			if (usedHours > 4500) {
				per = 0;
			} else {
				per = Math.round((4500 - usedHours) * 100f / 4500);
			}
		}
		// Thresholds: 50 and above use status 0, 10 to 49 status 1 and 1 to 9 status 2. Zero shows
		// only status 3, without a percentage.
		String filterInfo;
		if (per >= 50) {
			filterInfo = "滤网剩余" + per + "%," + filterStatusNames[0];
		} else if (per >= 10 && per < 50) {
			filterInfo = "滤网剩余" + per + "%," + filterStatusNames[1];
		} else if (per > 0 && per < 10) {
			filterInfo = "滤网剩余" + per + "%," + filterStatusNames[2];
		} else {
			filterInfo = filterStatusNames[3];
		}
		txtFilterInfo.setText(filterInfo);

		txtDeviceName.setText(currentDevice.getName());
		txtDeviceVersion.setText(currentDevice.getVersion());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Called when the row around the switch is tapped. It flips the switch first and then runs the
	 * same action as tapping the switch itself; the three handlers below follow the same pattern.
	 */
	public void lytAiPromptClicked(View view) {
		aiPromptSwitcher.setChecked(!aiPromptSwitcher.isChecked());
		saveAiPrompt();
	}

	public void lytAiSwitchClicked(View view) {
		aiSwitcher.setChecked(!aiSwitcher.isChecked());
		toggleAiSwitch();
	}

	public void lytChildLockClicked(View view) {
		childLockSwitcher.setChecked(!childLockSwitcher.isChecked());
		toggleChildLock();
	}

	public void lytSwitchModeClicked(View view) {
		sleepModeSwitcher.setChecked(!sleepModeSwitcher.isChecked());
		toggleSleepMode();
	}

	/**
	 * Mirrors toggleChildLock: it checks connection and password the same way, powers on before
	 * password setup, and otherwise sends the switch's checked state as the sleep mode.
	 */
	private void toggleSleepMode() {
		if (currentDevice.isLocalDevice() && !currentDevice.isConnected()) {
			ToastHelper.makeText(this, "连接中，请稍后操作。", Toast.LENGTH_LONG)
					.showOrCancel();
		} else if (currentDevice.isLocalDevice() && currentDevice.isConnected()
				&& !currentDevice.isPasswordVerified()) {
			DeviceManager.powerOnDeviceIfNeeded(currentDevice);
			showPasswordSetup();
		} else {
			currentDevice.setSleepModeSwitch(sleepModeSwitcher.isChecked());
		}
	}
}
