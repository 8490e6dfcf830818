/*
 * Runs the launch sequence without an account and opens the device list once every step has
 * finished. Each resume starts a new attempt that checks Wi-Fi and sends an UpgradeTask. Signals
 * then drive a chain: 10009 leads to a uid or session-id request, a ready session starts a
 * hardware scan and a city-code request, and 10020 starts a background load whose result arrives
 * as 10021 or 10028. Each step ORs one bit into stepFlags, and enterHomeIfReady moves on only when
 * all seven bits are set. Failures show the offline panel with a retry button and report timing
 * through LbapReporter.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.app.AppHolder;
import com.galbemex.device.Device;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.AppPrefs;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.model.CityLocation;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.api.CryptoUtil;
import com.velberia.airpurifier.net.http.request.AllCityCodeTask;
import com.velberia.airpurifier.net.http.request.UpgradeTask;
import com.velberia.airpurifier.api.user.GetSessionIdTask;
import com.velberia.airpurifier.api.user.GetUidTask;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.service.push.PushService;
import com.velberia.airpurifier.stats.CityCodeManager;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.RankManager;
import com.velberia.airpurifier.stats.WeatherManager;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.network.WifiNetworkHelper;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.toast.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNoAccountLogin extends AirpurifierBaseActivity {

    static final String TAG = ActivityNoAccountLogin.class.getSimpleName();

    private TextView messageText;
    private TextView welcomeText;

    private boolean fromPowerOff = false;

    private LinearLayout loadingLayout;
    private RelativeLayout offlineLayout;
    /**
     * The seven bits 1+2+4+8+16+32+64 add up to 127, the largest positive byte value. That is the
     * exact value enterHomeIfReady waits for.
     */
    byte stepFlags;//1起始状态、2开始获取SessionId、4取得SessionId、8开始加载城市代码、16城市代码加载成功、32排名信息处理完成、64设备扫描完成

    private Bundle appVersionInfo = null;
    private long scanStartTime;
    /**
     * Package-private, unlike scanStartTime. onDevicesScanned subtracts scanStartTime from it, so
     * it must be set before that call for the reported scan time to mean anything.
     */
    long scanEndTime;
    private long startTime;
    /**
     * Incremented at the start of every attempt, so the first attempt reports 0 and the second
     * reports 1.
     */
    private byte attemptCount = -1;//-1和0代表第一次尝试

    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        setRedirected(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launcher);
        // Created on the main thread in onCreate. onDestroy clears it so a delayed move to the
        // device list cannot fire after the activity is gone.
        mainHandler = new Handler();
        messageText = (TextView) findViewById(R.id.txtMessage);
        welcomeText = (TextView) findViewById(R.id.txtWelcome);

        if (getIntent() != null && getIntent().getExtras() != null) {

        }
        loadingLayout = (LinearLayout) findViewById(R.id.lyt_loading);
        offlineLayout = (RelativeLayout) findViewById(R.id.lyt_offline_message);
        findViewById(R.id.btnRetry).setOnClickListener(new NoAccountLoginClickListener(this));

        // A missing extra gives 0. fromPowerOff is true only when now is at most 5000 ms after the
        // timestamp: stamp T with now T+3000 gives true, and now T+6000 gives false.
        long time = getIntent().getLongExtra("open_power_off_timestamp", 0);
        Logger.debug(TAG, "onCreate INTENT_TIMESTAMP:" + time + " current timestamp:" + System.currentTimeMillis() + " " + getIntent().getIntExtra("INTENT_TYPE_COMMAND", 0));
        //短时间内认为是关闭后打开
        fromPowerOff = System.currentTimeMillis() <= time + 5 * 1000;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, so each resume counts as a
        // new attempt.
        startLaunchCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any NoAccountLoginRefreshTask that enterHomeIfReady has posted but not yet run.
        mainHandler.removeCallbacksAndMessages(null);
    }

    final void startLaunchCheck() {
        attemptCount++;
        startTime = System.currentTimeMillis();
        boolean hasNetwork = WifiNetworkHelper.getInstance().isConnected();
        if (!hasNetwork) {
            // Without Wi-Fi the flags are cleared and the error is reported with code 1. With
            // Wi-Fi, bits from an earlier attempt are kept and bit 1 is added to them.
            stepFlags = 0;
            showOfflineError(1, "network not available");
        } else {
            stepFlags = (byte) (stepFlags | 1);
            loadingLayout.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
            Logger.info(TAG, "开始检查客户端版本…… " + Integer.toBinaryString(stepFlags));
            UpgradeTask task = new UpgradeTask(this, AppHolder.getInstance().getApp().getVersionName(), 1, "android", "cmcc", false);
            AirPurifierService.onEvent(task);
            CityCodeManager instance = CityCodeManager.getInstance();
            List<?> list = instance.getCityCodes();
            // This uses the first cached city code, when there is one.
            if (!list.isEmpty()) {
                WeatherManager.getInstance().requestWeather((String) list.get(0));
            }
        }
    }

    private void showOfflineError(int code, String message) {
        loadingLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);

        // Time since this attempt began, cast to int. It is reported with outcome 2, the bits
        // reached so far and the attempt number, so a failure shows which step stopped.
        int runnedTime = (int) (System.currentTimeMillis() - startTime);
        LbapReporter.reportLoginTime(2, stepFlags, attemptCount, runnedTime, code, message);
    }

    private String buildSessionKey() {
        // The session key is the telephony device id passed through CryptoUtil.encrypt; both
        // GetSessionIdTask calls use it.
        String source = AppHolder.getInstance().getApp().getTelephonyDeviceId();
        return CryptoUtil.encrypt(source);
    }

    @Override
    public void onSignalReceived(Signal signal) {
        // 10009 is handled without calling super. Type 3 only shows update info and sets no flag,
        // so the chain does not advance from that signal.
        if (signal.getCode() == 10009) {
            if (signal.getExtras().getInt("type") != 3) {
                CloudAccountModel instance = CloudAccountModel.getInstance();
                String uid = instance.getUid();
                // With a known uid, bit 2 is set and either a session id is requested or, if one
                // is already stored, onSessionReady runs at once. Without a uid, bit 32 is set
                // here, since no rank update runs, and GetUidTask is sent.
                if (!TextUtils.isEmpty(uid)) {
                    stepFlags = (byte) (stepFlags | 2);
                    Logger.info(TAG, "开始获取SessionId……");
                    if (TextUtils.isEmpty(CloudAccountModel.getInstance().getSessionId())) {
                        AirPurifierService.onEvent(new GetSessionIdTask(this, uid, buildSessionKey()));
                    } else {
                        onSessionReady();
                    }
                    RankManager.getInstance().updateRankInfo(uid, new NoAccountLoginRankTask(this), false);
                } else {
                    stepFlags = (byte) (stepFlags | 0x20);
                    Logger.info("ActivityNoAccountLogin", "没有TID 不需要updateRankInfo： " + Integer.toBinaryString(stepFlags));
                    AirPurifierService.onEvent(new GetUidTask(this));
                }

                // Kept for the device list screen, which receives it as the app_version extra.
                appVersionInfo = signal.getExtras();
            } else {
                showUpdateInfo(signal.getExtras());
            }

        } else {
            super.onSignalReceived(signal);
            switch (signal.getCode()) {
                // Any task failure shows the offline panel with code 2 and the task's message.
                case SignalFactory.TASK_EXCEPTION_SIGNAL_CODE:
                    showOfflineError(2, signal.getExtras().getString("message"));
                    break;
                case 10005:
                    // A ret of 0 continues to onSessionReady. Any other ret toasts, reports the
                    // failure and closes the activity instead of offering a retry.
                    int ret = signal.getExtras().getInt("ret");
                    if (ret == 0) {
                        onSessionReady();
                    } else {
                        String failText = String.format("验证令牌失败[ret=%d]", ret);
                        ToastHelper.makeText(this, failText, Toast.LENGTH_SHORT).showOrCancel();
                        Logger.error(TAG, failText);
                        showOfflineError(2, failText);
                        welcomeText.setText("");
                        messageText.setText("获取SID失败！");
                        finish();
                    }
                    break;
                case 10016: {
                    // The uid here comes from the stored accountPassport preference, not from
                    // CloudAccountModel; an empty value closes the activity.
                    String uidAuthPassport = AppPrefs.getInstance().getString("accountPassport", "");
                    if (TextUtils.isEmpty(uidAuthPassport)) {
                        ToastHelper.makeText(this, "无法获取服务器信息，请稍后再试！", Toast.LENGTH_LONG).showOrCancel();
                        finish();
                        return;
                    }
                    // Bit 2 is set on this path too, so the session step counts whether the uid
                    // was already known or has just been obtained.
                    stepFlags = (byte) (stepFlags | 2);
                    Logger.info(TAG, "首次取得UID 启动Push服务 UID: " + uidAuthPassport + " " + Integer.toBinaryString(stepFlags));
                    Intent intent = new Intent(getApplicationContext(), PushService.class);
                    intent.putExtra("INTENT_SOURCE", getClass().getSimpleName());
                    intent.putExtra("INTENT_UID", uidAuthPassport);
                    getApplicationContext().startService(intent);

                    Logger.info(TAG, "开始获取SessionId……");
                    AirPurifierService.onEvent(new GetSessionIdTask(ActivityNoAccountLogin.this, uidAuthPassport, buildSessionKey()));
                }
                return;
                case 10020: //获取全部的城市代码
                    stepFlags = (byte) (stepFlags | 8);
                    Logger.info(TAG, "start loadAllCityCode %s", Integer.toBinaryString(stepFlags));
                    // The load task gets this activity and runs on a new thread, off the main
                    // thread.
                    new Thread(new NoAccountLoginLoadTask(this)).start();
                    break;
                case 10021: //本地城市列表加载成功
                    stepFlags = (byte) (stepFlags | 16);
                    Logger.info(TAG, "loadAllCityCode success %s", Integer.toBinaryString(stepFlags));
                    // Several steps call enterHomeIfReady; whichever step sets the last missing
                    // bit is the one that moves on.
                    enterHomeIfReady();
                    break;
                case 10028: //城市列表获取失败
                    Logger.error(TAG, "获取All CITY CODE失败");
                    showOfflineError(2, "获取All CITY CODE失败");
                    ToastHelper.makeText(this, "无法获取服务器信息，请稍后再试！", Toast.LENGTH_LONG).showOrCancel();
                    // A city-list failure is final: the offline panel flashes and the activity
                    // closes without offering a retry.
                    finish();
                    break;
            }
        }
    }

    /**
     * Sets bit 4 and starts two independent steps. The device scan later sets bit 64, and the
     * city-code request sends the stored all_citycode_version.
     */
    private void onSessionReady() {
        stepFlags = (byte) (stepFlags | 4);
        Logger.info(TAG, "getSessionIdSuccess " + Integer.toBinaryString(stepFlags));
        scanHardwareDevices();
        AppPrefs appPrefs = AppPrefs.getInstance();
        String settingColumn = appPrefs.getString("all_citycode_version", "");
        AirPurifierService.onEvent(new AllCityCodeTask(this, settingColumn));
    }

    final void loadCityCodeFromFile() {
        // Expects a three-level JSON object whose leaves each hold a cc string. For example,
        // {A:{B:{C:{cc:X}}}} gives CityLocation(0, A, B, C, X), stored under key X.
        File file = new File(getFilesDir() + "/" + "all_city_code.dat");
        if (file.exists()) {
            InputStream is = null;
            String jsonString = "";
            try {
                byte[] buffer = new byte[(int) file.length()];
                is = new FileInputStream(file);
                is.read(buffer);
                jsonString = new String(buffer);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                JSONObject p0Obj = new JSONObject(jsonString);
                Map<String, CityLocation> map = new HashMap<>();
                // The sequence counts every leaf in iteration order. A repeated cc replaces the
                // earlier map entry but still advances the count.
                int tempSequence = 0;
                for (Iterator<String> firstKeys = p0Obj.keys(); firstKeys.hasNext(); ) {
                    String firstKey = firstKeys.next();
                    JSONObject p1Obj = p0Obj.getJSONObject(firstKey);
                    for (Iterator<String> secondKeys = p1Obj.keys(); secondKeys.hasNext(); ) {
                        String secondKey = secondKeys.next();
                        JSONObject p2Obj = p1Obj.getJSONObject(secondKey);
                        for (Iterator<String> thirdKeys = p2Obj.keys(); thirdKeys.hasNext(); ) {
                            String thirdKey = thirdKeys.next();
                            JSONObject p3Obj = p2Obj.getJSONObject(thirdKey);
                            String cc = p3Obj.getString("cc");
                            CityLocation cityLocation = new CityLocation(tempSequence, firstKey, secondKey, thirdKey, cc);
                            map.put(cc, cityLocation);
                            tempSequence++;
                        }
                    }
                }
                // The map is handed to setCityCodeMap before 10021 is dispatched, so handlers of
                // that signal see the loaded data.
                AirPurifierApp.checkForegroundSize().setCityCodeMap(map);
                dispatchSignal(new Signal(10021, "", null));
            } catch (JSONException e) {
                // A parse failure and a missing file both dispatch 10028, which closes the
                // activity.
                dispatchSignal(new Signal(10028, "", null));
                e.printStackTrace();
            }
        } else {
            dispatchSignal(new Signal(10028, "", null));
        }
    }

    private void scanHardwareDevices() {
        // Registers an observer on DeviceManager and starts a scan; the start time recorded here
        // feeds the scan duration in onDevicesScanned.
        DeviceListUpdateListener listener = new DeviceListUpdateListener(this);
        scanStartTime = System.currentTimeMillis();
        Logger.verbose(TAG, "开始扫描硬件设备……");
        DeviceManager manager = DeviceManager.getInstance();
        manager.addObserver(listener);
        manager.beginScan(true);
    }

    void onDevicesScanned(List<Device> aliveDevices) {
        stepFlags = (byte) (stepFlags | 64);
        int command = getIntent().getIntExtra("INTENT_TYPE_COMMAND", 0);
        if (command == 1) {
            //命令类型为1时 自动开启处于睡眠关机状态的设备
            for (Device dev : aliveDevices) {
                if (!dev.isOffline() && dev.getPowerState() == 0) {
                    Logger.info(TAG, "sleep power on %s", dev.getName());
                    dev.setPower(1);
                }
            }
        }

        Logger.info(TAG, "Stop refresh and show listViewDevices " + aliveDevices.size());

        AppPrefs appPrefs = AppPrefs.getInstance();
        // ai_prompt defaults to true. A device is reported as 1 for the ai_switch value when its
        // MAC is in that stored string set.
        boolean userSwitch = appPrefs.getBoolean("ai_prompt", true);
        Set<String> stringSet = appPrefs.getStringSet("ai_switch");
        int cloudDeviceCount = 0;//绑定的设备数量
        int hasLanCount = 0;//局域网设备数量
        int unboundCount = 0;//未绑定设备数量
        int onlineCount = 0;//在线的设备数量
        // Counts: bound means a cloud device; LAN means local and cloud; unbound means local but
        // not cloud; online counts every device whose isOffline() is true. Cloud devices are cast
        // to AirDeviceImpl.
        for (Device device : aliveDevices) {
            if (device.isCloudDevice()) {
                AirDeviceImpl devImpl = (AirDeviceImpl) device;

                cloudDeviceCount++;

                int auto = 0;
                int type = 0;
                // For power state 1, a totalFilterTime of 0, 1 or 2 gives auto 1, 2 or 3; other
                // values leave auto at 0. Type is 1 with the children guard on, else 0. Any other
                // power state reports type 2.
                if (devImpl.getPowerState() == 1) {
                    int totalFilterTime = devImpl.getSpeedMode();
                    switch (totalFilterTime) {
                        case 0: {
                            auto = 1;
                            break;
                        }
                        case 1: {
                            auto = 2;
                            break;
                        }
                        case 2: {
                            auto = 3;
                            break;
                        }
                    }
                    boolean childrenGuard = devImpl.isChildrenGuard();
                    type = childrenGuard ? 1 : 0;
                } else {
                    type = 2;
                }

                // One setting report per cloud device, with the prompt preference and set
                // membership each sent as 1 or 0.
                LbapReporter.reportSetting(auto, userSwitch ? 1 : 0, stringSet.contains(devImpl.getMac()) ? 1 : 0, type, devImpl.getMac());
            }

            if (device.isLocalDevice() && device.isCloudDevice()) {
                hasLanCount++;
            }
            if (device.isLocalDevice() && !device.isCloudDevice()) {
                unboundCount++;
            }

            boolean offline = device.isOffline();
            if (offline) {
                onlineCount++;
            }
        }

        // Scan duration in ms, cast to int; it relies on scanEndTime having been recorded after
        // scanStartTime.
        int time = (int) (scanEndTime - scanStartTime);
        LbapReporter.reportDeviceAmount(cloudDeviceCount, hasLanCount, unboundCount, time, onlineCount);

        Logger.info(TAG, "scan ok： " + Integer.toBinaryString(stepFlags) + " scan time: " + (System.currentTimeMillis() - startTime));
        enterHomeIfReady();
    }

    final void enterHomeIfReady() {
        // This is an exact match, so all seven bits must be set. Otherwise the method only logs,
        // and another step has to call it again.
        if (stepFlags == 127) {
            long runnedTime = System.currentTimeMillis() - startTime;
            // Keeps the launch screen up for at least one second. For example, after 300 ms a task
            // is posted to run 700 ms later.
            if (runnedTime < 1000) {
                mainHandler.postDelayed(new NoAccountLoginRefreshTask(this), 1000 - runnedTime);
                Logger.info("ActivityNoAccountLogin", "已准备进入主页 时间不足 等待 %d(s)", (1000 - runnedTime));
            } else {
                Intent intent = new Intent(ActivityNoAccountLogin.this, ActivityDeviceList.class);
                intent.putExtra("app_version", appVersionInfo);
                if (fromPowerOff) {
                    // A launch shortly after power off forwards the extras of the intent that
                    // started this activity.
                    intent.putExtras(getIntent());
                }
                Logger.info("ActivityNoAccountLogin", "进入主页 time: %d", runnedTime);
                // Success is reported with outcome 1, the full flags, code 0 and an empty message
                // before the screen changes.
                LbapReporter.reportLoginTime(1, stepFlags, attemptCount, (int) runnedTime, 0, "");
                ActivityNoAccountLogin.this.startActivity(intent, android.app.ActivityOptions.makeCustomAnimation(this, R.anim.activity_fade_in, R.anim.activity_fade_out).toBundle());
                ActivityNoAccountLogin.this.finish();
            }
        } else {
            Logger.info("ActivityNoAccountLogin", "等待其他程序结束： %s", Integer.toBinaryString(stepFlags));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while loading and only works when the offline panel is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && offlineLayout.getVisibility() != View.VISIBLE) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
