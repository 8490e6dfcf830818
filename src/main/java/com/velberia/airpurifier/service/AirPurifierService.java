/*
 * Keeps a cloud push connection alive and uploads the device's city code, driven by framework
 * signals, network callbacks and three java.util.Timer tasks. enterForeground starts PushCheckTask
 * and LocationRefreshTask on their timers, and enterBackground stops both and closes the push
 * connection. The upload timer runs LocationPollTask, which asks the location client for a fix
 * that LocationReceiver passes on. Signal 10018 with a stored city code then sends
 * LocationUploadTask. The timer fields, uid, forceUpload and state are package-private and are
 * read and reset directly by those tasks on their timer threads.
 */
package com.velberia.airpurifier.service;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.cm.base.log.Logger;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.CloudDeviceModel;
import com.velberia.airpurifier.stats.RankManager;
import com.velberia.airpurifier.stats.WeatherManager;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.service.BaseService;
import com.xxx.framework.signal.Signal;

import java.util.Timer;

public class AirPurifierService extends BaseService implements NetworkListener {
	private static final String TAG = AirPurifierService.class.getSimpleName();
	private Timer statusTimer = null;
	public LocationClient locationClient = null;

	Timer pushTimer;
	Timer uploadTimer;
	/**
	 * This holds the account id from the "accountPassport" pref. The push timer and the upload do
	 * nothing while it is empty, and several callbacks re-read it before use.
	 */
	String uid;
	/**
	 * While true, startUploadTimer starts polling even when the location-uploaded pref is set, and
	 * signal 10018 uploads an unchanged city code. LocationUploadTask clears it on success.
	 */
	boolean forceUpload = true;
	/**
	 * It starts as NONE so the first enterForeground in onCreate passes its guard. enterForeground
	 * and enterBackground act only on a real change.
	 */
	ServiceState state = ServiceState.NONE;
	public BDLocationListener locationListener = new LocationReceiver(this);

	private void configureLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationMode.Battery_Saving);
		option.setCoorType("gcj02");
		// LocationReceiver stops the client after each fix, so this scan span rarely yields more
		// than one fix per requestLocation.
		option.setScanSpan(2000);
		locationClient.setLocOption(option);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		com.xxx.framework.util.Logger.info(getClass(), " AirPurifierService onCreate");
		WifiNetworkHelper.getInstance().registerListener(this);

		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		// Only options are set here. The client is started on demand by requestLocation.
		configureLocation();

		uid = AppPrefs.getInstance().getString("accountPassport", null);
		if (!TextUtils.isEmpty(uid)) {
			com.xxx.framework.util.Logger.logInfo(getClass(), " mUid: " + uid);
			startUploadTimer();
		}

		// This runs after uid is read, because startPushTimer checks it. With no uid, the push
		// timer stays off until signal 10016.
		enterForeground();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			// Command 1 refreshes rank info for the current uid. Any other value is ignored,
			// including a missing extra, which reads as 0.
			switch (intent.getIntExtra("INTENT_COMMAND", 0)) {
			case 1:	//rank变化
				RankManager.getInstance().updateRankInfo(uid, null, false);
				break;
			default:
				break;
			}
		}else {
			Logger.log("rank", "AirPurifierService intent == null");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void enterForeground() {
		if (state != ServiceState.FOREGROUND) {
			state = ServiceState.FOREGROUND;
			com.xxx.framework.util.Logger.info(getClass(), "xyz AirPurifierService intoForeground");
			startPushTimer();
			startStatusTimer();
		}
	}

	private void  enterBackground() {
		if (state != ServiceState.BACKGROUND) {
			state = ServiceState.BACKGROUND;
			com.xxx.framework.util.Logger.logInfo(getClass(), "xyz AirPurifierService intoBackground");
			stopStatusTimer();
			stopPushTimer();
			CloudDeviceModel.getInstance().stopPush();
		}
	}


	private void startPushTimer() {
		// The null check keeps a single push timer. The state check stops signal 10016 from
		// starting it in background. The first check runs after 1 s, then every 10 s.
		if ((pushTimer == null) && (state != ServiceState.BACKGROUND)) {
			if (!TextUtils.isEmpty(uid)) {
				pushTimer = new Timer();
				pushTimer.schedule(new PushCheckTask(this), 1000, 1000*10);
			}
		}
	}

	private void stopPushTimer(){
		if(pushTimer != null) {
			pushTimer.cancel();
			pushTimer = null;
		}
	}

	@Override
	public void onSignalReceived(Signal signal) {
		super.onSignalReceived(signal);
		// The city code comes from prefs, and the extra supplies only the old code for comparison.
		// WeatherManager is updated before any upload check, so the weather city changes even when
		// no upload follows.
		if (signal.getCode() == 10018) {
			String oldCityCode = signal.getExtras().getString("oldcitycode");
			String cityCode = AppPrefs.getInstance().getString("location_cc", "");
			if(!TextUtils.isEmpty(cityCode)) {
				WeatherManager.getInstance().setCityCode(cityCode);

				// Once an upload has succeeded, polling stops and nothing is resent, even while
				// forceUpload is still true.
				if (AppPrefs.getInstance().isLocationUploaded()) {
					stopUploadTimer();
					return;
				}

				// This uploads either the first city after start or a code that differs from the
				// old one. An unchanged code with forceUpload cleared is skipped.
				if (forceUpload || !cityCode.equals(oldCityCode)) {
					if (TextUtils.isEmpty(uid)) {
						uid = AppPrefs.getInstance().getString("accountPassport", null);
						if (TextUtils.isEmpty(uid)) {
							return;
						}
					}
					com.xxx.framework.util.Logger.info(getClass(), "发送新地址信息: " + uid + " new_location: " + cityCode);
					// LocationUploadTask's response handling decides whether polling stops or
					// restarts.
					onEvent(new LocationUploadTask(this, this, uid, cityCode));
				}
			}
		}else if(signal.getCode() == 1000){
			// The state extra is keyed by the simple class name of ServiceState.
			ServiceState appstate = (ServiceState)signal.getExtras().getSerializable(ServiceState.class.getSimpleName());

			com.xxx.framework.util.Logger.info(getClass(), "-----------------------------server State 状态值： "+appstate);
			switch (appstate) {
				case FOREGROUND:
					enterForeground();
					break;
				case BACKGROUND:
					enterBackground();
					break;
				default:
					com.xxx.framework.util.Logger.error(getClass(), "错误的server State 状态值： "+appstate);
					break;
			}
		}else if(signal.getCode() == 10016){
			// Both calls do nothing if their timer already runs.
			// uid is re-read, as the new account's uid is what lets startPushTimer start.
			uid = AppPrefs.getInstance().getString("accountPassport", null);
			startUploadTimer();
			startPushTimer();
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This releases every timer, the location client, the push connection and the network
		// listener registered in onCreate.
		stopPushTimer();
		stopStatusTimer();
		stopUploadTimer();
		stopLocation();
		CloudDeviceModel.getInstance().stopPush();
		WifiNetworkHelper.getInstance().unregisterListener(this);
		com.xxx.framework.util.Logger.logInfo(getClass(), "-------------------------------------- AirPurifierService onDestroy");
	}


	@Override
	public void onMobileStateChanged(int state) {
		Logger.log(TAG, "onMobileNetworkChanged(), type : %s", state);
		// A reconnect happens only in foreground, only for state 4, and only when the push
		// connection is closed and a uid is stored.
		if(state == 4 && this.state == ServiceState.FOREGROUND) {
			uid = AppPrefs.getInstance().getString("accountPassport", null);
			if(!TextUtils.isEmpty(uid) && CloudDeviceModel.getInstance().isClosed()){
				CloudDeviceModel.getInstance().reconnect(uid);
			}
		}
	}

	@Override
	public void onWifiConnected() {
		Logger.log(TAG, "onWifiConnected()");
		if(this.state == ServiceState.FOREGROUND) {
			uid = AppPrefs.getInstance().getString("accountPassport", null);
			if(!TextUtils.isEmpty(uid) && CloudDeviceModel.getInstance().isClosed()){
				CloudDeviceModel.getInstance().reconnect(uid);
			}
		}
	}

	@Override
	public void onWifiDisconnected() {
		Logger.log(TAG, "onWifiConnectLost()");
	}


	private void startStatusTimer() {
		if (statusTimer == null) {
			statusTimer = new Timer();
			// The status timer ticks every 10 s after a 2 s delay. LocationRefreshTask decides on
			// each tick whether a fix is due.
			statusTimer.schedule(new LocationRefreshTask(this), 2000, 1000 * 10);
		}
	}

	/**
	 * This is reached from signals, LocationUploadTask and ReconnectListener. Synchronizing it
	 * with the null check keeps one upload timer across callers of this method. The first poll
	 * runs after 100 ms, then every 5 s.
	 */
	final synchronized void startUploadTimer() {
		if ((uploadTimer == null) && (forceUpload || !AppPrefs.getInstance().isLocationUploaded())) {
			com.xxx.framework.util.Logger.debug(getClass(), "启动上传CityCode Timer");
			uploadTimer = new Timer();
			uploadTimer.schedule(new LocationPollTask(this), 100, 1000 * 5);
		}
	}

	final void stopUploadTimer() {
		if (uploadTimer != null) {
			uploadTimer.cancel();
			uploadTimer = null;
		}
	}



	private void stopStatusTimer(){
		if(statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
	}

	/**
	 * The client is started lazily. Because LocationReceiver stops it after each fix, each call
	 * here asks for one new fix.
	 */
	final void requestLocation() {
		if (locationClient != null) {
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			locationClient.requestLocation();
		}
	}

	final void stopLocation() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}
}
