/*
 * Room page that shows one device as a DeviceCardLayout card. The host supplies the device, its id
 * and the PM2.5 history, possibly before the view exists. onCreateView passes the stored values
 * into the card, and later setter calls update the card only while visible is true. While the view
 * exists the fragment handles app signals. Code 10003 for its device's MAC refreshes the card.
 * Code 10017 carries a JSON response; error code 2 marks the device locked, schedules
 * DeviceToggleTask and opens ActivityAddDevice. Entering and leaving the room resume and pause the
 * card, and onStart/onStop drive its head animation.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.config.AppConfig;
import com.galbemex.app.AppHolder;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.activity.ActivityDeviceList;
import com.velberia.airpurifier.view.DeviceCardLayout;
import com.velberia.airpurifier.view.OnListScrollListener;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalListener;
import com.xxx.framework.toast.ToastHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFragment extends RoomFragment implements SignalListener {
	private static final String TAG = DeviceFragment.class.getSimpleName();

	private static final boolean DEBUG_LOG2 = AppConfig.DEBUG;

	/**
	 * Package-private so DeviceToggleTask can read and update it. setDevice must be called before
	 * any signal arrives, because onSignalReceived calls device.getMac().
	 */
	Device device;
	private String deviceId;
	private List historyPm25;
	private Context context;
	/**
	 * True from onCreateView until onDestroyView. The setters touch deviceView directly only while
	 * it is true.
	 */
	private boolean visible;
	private long lastRefreshTime = 0;
	private final int defaultValue = 35;
	private DeviceCardLayout deviceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		deviceView = new DeviceCardLayout(context);
		deviceView.setDevice(device);
		deviceView.setHistoryWeatherPm25(historyPm25);
		// The hosting activity must implement OnListScrollListener, or this cast throws
		// ClassCastException.
		deviceView.setOnListViewScrollListener((OnListScrollListener) context);

		// Paired with removeListener in onDestroyView, so signals are handled for the lifetime of
		// the view.
		AppHolder.get().getApp().addListener(this);
		visible = true;
		// The first status load passes true. Refreshes triggered by signals pass false.
		refreshDeviceStatus(true);
		// Has to come after deviceView is assigned. RoomFragment's onCreateView may call doInRoom
		// at once when the page is already visible, and doInRoom resumes deviceView. The view that
		// super returns is discarded.
		super.onCreateView(inflater, container, savedInstanceState);
		return deviceView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (deviceView != null) {
			deviceView.startHeadAnimation();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (deviceView != null) {
			deviceView.stopHeadAnimation();
		}
	}

	/**
	 * Does nothing before the card exists.
	 */
	private void refreshDeviceStatus(boolean visibled) {
		if (deviceView != null) {
			deviceView.refreshStatus(deviceId, visibled);
		}
	}

	@Override
	public void doInRoom() {
		super.doInRoom();
		if (deviceView != null) {
			deviceView.resume();
		}
	}

	@Override
	public void doOutRoom() {
		super.doOutRoom();
		if (deviceView != null) {
			deviceView.pause();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppHolder.get().getApp().removeListener(this);
		visible = false;
	}

	@Override
	public void onSignalReceived(Signal signal) {
		if (10003 == signal.getCode()) {
			Bundle data = signal.getExtras();
			String did = data.getString("did");
			// Broadcasts for other devices are ignored: the did extra must match this device's
			// MAC.
			if (!TextUtils.isEmpty(did) && did.equals(device.getMac())) {
				refreshDeviceStatus(false);
			}
		}
		if (10017 == signal.getCode()) {
			Bundle data = signal.getExtras();
			String did = data.getString("did");
			// While the device list is paused, the screen in front of it handles the lock reply
			if ((!(context instanceof ActivityDeviceList)
					|| !((ActivityDeviceList) context).isPaused())
					&& !TextUtils.isEmpty(did) && did.equals(device.getMac())) {
				String response = data.getString("response");
				try {
					JSONObject json = new JSONObject(response);
					int errno = json.getInt("ret");
					// When ret is 0 nothing happens. Otherwise msg.error is the text to show and
					// msg.code chooses the branch.
					if (0 != errno) {
						JSONObject json2 = json.getJSONObject("msg");
						String errMsg = json2.getString("error");
						int code = json2.getInt("code");
						// For code 2, the device becomes the current device and is marked locked.
						// 500 ms later its cached power is set opposite to its power state, and
						// the add-device flow opens with the AddDeviceUnAuth and setPasswd extras.
						if (2 == code) {
							DeviceManager.setCurrentDevice(device);
							device.setLocked(true);
							final int TIME_DELAY_UPDATE = 500;
							// One-shot timer. The wrapper cancels it in finally after the toggle
							// runs, so the timer thread ends even if the toggle throws.
							final Timer timer = new Timer("Timer-DelayUpdateStatus");
							final TimerTask toggleTask = new DeviceToggleTask(this);
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									try {
										toggleTask.run();
									} finally {
										timer.cancel();
									}
								}
							}, TIME_DELAY_UPDATE);
							// Runs at once, before the delayed toggle fires.
							startAddDevice();
						} else {
							ToastHelper.INSTANCE.makeText(
									this.context,
									errMsg,
									1)
									.showOrCancel();
						}
					}
				} catch (JSONException e) {
					// A response that is not valid JSON or lacks the expected fields is only
					// logged.
					e.printStackTrace();
				}
			}
		}
	}

	private void startAddDevice() {
		Intent intent = new Intent(context, ActivityAddDevice.class);
		intent.putExtra("AddDeviceUnAuth", true);
		intent.putExtra("setPasswd", true);
		context.startActivity(intent);
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * The card is refreshed at once only while the view is visible. Otherwise the stored id is
	 * used by the refresh in the next onCreateView.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		if (visible) {
			deviceView.refreshStatus(deviceId, false);
		}
	}

	/**
	 * Same rule as setDeviceId: the list is applied now only if visible, and otherwise when the
	 * next view is created.
	 */
	public void setHistoryPm25(List list) {
		this.historyPm25 = list;
		if (visible) {
			deviceView.setHistoryWeatherPm25(historyPm25);
		}
	}

}
