/*
 * Models one air purifier and sends its commands. A WifiDevice holds the link identity: IP, MAC,
 * name, handshake key and device key. A PlcDevice caches the device state: version, status,
 * readings and switches. Most control setters follow one path: store the new value in plDevice,
 * build a command with a PlcDevice static builder, then send it. The command goes through
 * localSender when the device is local and connected, otherwise through serverSender when it is a
 * cloud device. updateStatus merges each incoming DeviceStatus into the offline state, the
 * power-on time and, for cloud devices, a PM2.5 history, then logs and broadcasts a signal.
 */
package com.galbemex.device;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cm.base.app.AppContext;
import com.cm.base.log.Logger;
import com.galbemex.config.NetConfig;
import com.galbemex.data.DeviceStatus;
import com.galbemex.data.PmHistory;
import com.galbemex.data.PmSample;
import com.galbemex.device.ConnectListener;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceStateListener;
import com.galbemex.util.PasswordEncoder;
import com.velberia.airpurifier.stats.LbapReporter;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;

import java.util.List;

/**
 * Two instances are equal when their MACs are equal, so a MAC must be present before equals is
 * called.
 */
public class AirDeviceImpl extends Device {

    private static final String TAG = AirDeviceImpl.class.getSimpleName();

    private int washCount;

    //设备通信参数信息
    private WifiDevice deviceInfo = null;

    /**
     * Volatile because updateStatus creates it lazily with a double-checked lock, and setHistory
     * can replace it from outside.
     */
    private volatile PmHistory history = null;

    /**
     * Holds the cached device state; many getters fall back to 0 or false when it is null.
     */
    private PlcDevice plDevice = null;

    private NetConfig store = null;

    //设备本地通信对象
    private LocalCommunicateBridge localSender = null;

    //设备服务器通信对象
    private ServerCommunicator serverSender = null;

    private int refreshCount;

    /**
     * Starts as NORMAL and only changes through setMode; resetFilter passes its own mode to the
     * server instead.
     */
    private FilterMode mode;

    private boolean needClean = false;

    /**
     * init must run before connect, disconnect, setPassword or any send, because the two senders
     * are only created there.
     */
    public AirDeviceImpl(String name, String ip, String mac, byte[] handshakeKey, String version) {

        // The version string given to PlcDevice is read again by getDeviceType, which looks at its
        // eighth character.
        deviceInfo = new WifiDevice(ip, mac, name, handshakeKey);
        plDevice = new PlcDevice(version);
        this.mode = FilterMode.NORMAL;
    }

    //	字符输出
    @Override
    public String toString() {

        StringBuffer info = new StringBuffer();
        // The hex hashCode tells apart dumps of different instances that describe the same device.
        info.append("######Device Info(0x").append(Integer.toHexString(hashCode())).append(")#######\n");
        info.append("flag:").append(getFlags()).append("\n");
        info.append("isOffline:").append(isOffline()).append("\n");
        if (deviceInfo != null) {
            info.append(deviceInfo.toString());
        }
        if (plDevice != null) {
            info.append(plDevice.toString());
        }
        info.append("########################\n");

        return info.toString();
    }

    //	初始化实例化参数信息
    public void init() {
        // Both communicators receive this device, so they can call back into it.
        store = new NetConfig();

        //设备本地通信对象
        localSender = new LocalCommunicateBridge(this);

        //设备服务器通信对象
        serverSender = new ServerCommunicator(this);
    }

    @Override
    public String getIp() {
        return deviceInfo != null ? deviceInfo.getIp() : null;

    }

    @Override
    public String getPassword() {
        return deviceInfo.getPassword();
    }

    @Override
    public String getMac() {
        return deviceInfo != null ? deviceInfo.getMac() : null;
    }

    public boolean isNeedClean() {
        return needClean;
    }

    /**
     * Only records the flag; nothing is sent to the device.
     */
    @Override
    public void setNeedClean(boolean needClean) {
        this.needClean = needClean;
    }

    @Override
    public byte[] getHandshakeKey() {
        return deviceInfo != null ? deviceInfo.getHandshakeKey() : null;
    }

    @Override
    public String getName() {
        return deviceInfo.getName();
    }

    @Override
    public void setName(String s) {
        deviceInfo.setName(s);
    }

    public void setDeviceKey(String s) {
        deviceInfo.setDeviceKey(s);
    }

    @Override
    public String getVersion() {
        return plDevice != null ? plDevice.getVersion() : null;
    }

    /**
     * The value becomes the device key and is stored under the MAC. With no MAC the save is skipped
     * but the value still reaches serverSender.
     */
    @Override
    public void setPassword(String s) {
        setDeviceKey(s);
        if (!TextUtils.isEmpty(getMac())) {
            AppPrefs.getInstance().saveDevicePassword(getMac(), s);
        }
        serverSender.setPassword(s);
    }

    @Override
    public void connect() {

        Logger.debug(TAG, "------------------>connected");
        // Any device that is not local starts the server communicator, whether or not it is
        // flagged as a cloud device.
        if (isLocalDevice()) {
            localSender.connect();
            Logger.debug(TAG, "------------------>local");
        } else {
            serverSender.start();
            Logger.debug(TAG, "------------------>server");
        }


    }

    @Override
    public void disconnect() {
        // The local and cloud checks are independent, so a device flagged as both closes both
        // links; only the local path clears the connected flag.
        if (isLocalDevice()) {
            setConnected(false);
            localSender.close();
        }

        if (isCloudDevice()) {
            serverSender.stop();
        }
    }

    public void setCallback(DeviceStateListener listener) {
        // The null checks make a call before init a silent no-op; the listener is not kept for
        // senders created later.
        if (localSender != null) {
            localSender.setConnectListener(listener);
        }

        if (serverSender != null) {
            serverSender.setListener(listener);
        }
    }

    // 2 when offline, 1 when the device reports it is working, otherwise 0
    @Override
    public int getPowerState() {
        return isOffline() ? 2 : plDevice.isPower() ? 1 : 0;
    }

    @Override
    public void writeName(String name) {
        // The name is sent as a raw message over the local link only; in any other state it is
        // silently dropped.
        if (isLocalDevice() && isConnected()) {
            localSender.sendMessage(name);
        }
    }

    @Override
    public void readName() {
        // Only pauses the local communicator; no read is issued here.
        if (isLocalDevice()) {
            localSender.pause();
        }
    }

    /**
     * key must be non-null. It is encoded before it is stored and sent, and flag 2 is added even
     * when nothing is sent because the device is not local.
     */
    @Override
    public void writePassword(String key, boolean debug, ConnectListener listener) {
        key = PasswordEncoder.encode(key.getBytes());
        setDeviceKey(key);
        if (isLocalDevice()) {
            localSender.startEncrypt(key, listener);
        }
        addFlags(2);
    }

    @Override
    public String getReadingText(int index) {
        StringBuffer info = new StringBuffer();

        // Formats one reading by index: 1 temperature, 2 humidity, 3 PM2.5, 4 run hours, 6 TVOC;
        // index 5 and any other index give an empty string. For example, a PM2.5 of 1234 shows
        // "999", 35 shows "35" and -1 shows "".
        switch (index) {
            case 1:
                int temper = getTemperature();

                // A temperature outside -99..99, such as 120, is shown as "--".
                if (temper >= -99 && temper <= 99) {
                    info.append(temper).append("");
                } else {
                    info.append("--");
                }
                break;
            case 2:
                int humidity = getHumidity();
                if (humidity >= 0 && humidity <= 100) {
                    info.append(humidity);
                } else {
                    info.append("--");
                }

                break;
            case 3:
                int pm25 = getPm25();
                if (0 <= pm25) {

                    if (999 < pm25) {
                        info.append("999");
                    } else {
                        info.append(pm25);
                    }
                } else {
                    info.append("");
                }
                break;
            case 4:
                int runHours = getRunHours();
                // Run hours carry a fixed hours suffix, so 12 becomes "12小时".
                info.append(runHours).append("小时");
                break;
            case 6:
                int tvoc = getTvoc();
                if (0 <= tvoc) {

                    if (999 < tvoc) {
                        info.append("999");
                    } else {
                        info.append(tvoc);
                    }
                } else {
                    info.append("");
                }
                break;
            default:
                break;
        }
        return info.toString();
    }

    @Override
    public void setStatus(DeviceStatus status) {
        // Status from outside always goes through the non-debug path, so the offline state is
        // updated.
        updateStatus(status, false);
    }

    public void updateStatus(DeviceStatus status, boolean debug) {
        // The status is cached before getPowerState is read below, so the power branches see the
        // new values.
        plDevice.setStatus(status);

        // In debug mode the status is stored without changing the offline state and without
        // reporting.
        if (!debug) {
            if (status.offline == 1) {
                setOffline(true);
                removeFlags(1);
                // The throwaway exception is only there to log the call stack.
                Logger.debug(TAG, "setPLCDeviceStatus, but the device is offline, call stack: ", new RuntimeException("get stack exception"));
                LbapReporter.reportOfflineDevice(getMac(), 1);
            } else {
                setOffline(false);
            }
        }

        // Power state 0 clears the power-on time and drops history; state 1 sets it once.
        if (getPowerState() == 0) {
            setPowerOnTime(0);
            if (history != null) {
                history.clear();
                Logger.debug(TAG, "HistoryInfo clear: %s", getMac());
            }
        } else if (getPowerState() == 1) {
            if (getPowerOnTime() == 0) {
                // The power-on time is in epoch seconds and is only set while it is still 0.
                setPowerOnTime(System.currentTimeMillis() / 1000);
            }
            // Only cloud devices record history, and only for readings between 0 and 9999.
            if (isCloudDevice()) {
                int lastPm = getPm25();
                if (lastPm >= 0 && lastPm < 10000) {
                    // History times are epoch milliseconds, while the power-on time above is in
                    // seconds.
                    long currTimeInMills = System.currentTimeMillis();
                    // On the first qualifying update an empty history is created, and this call's
                    // reading is not added to it.
                    if (history == null) {
                        synchronized (this) {
                            if (history == null) {
                                history = new PmHistory();
                                Logger.debug(TAG, "新建HistoryInfo Device： %s; server: %s; name: %s",
                                        getMac(),
                                        isCloudDevice(),
                                        getName());
                            }
                        }
                    } else {
                        List<PmSample> pmHistory = history.getIndoorHistory();
                        // a sample less than ten minutes after the previous one is overwritten instead of appended
                        if (pmHistory.size() > 1
                                && pmHistory.get(pmHistory.size() - 1).time
                                - pmHistory.get(pmHistory.size() - 2).time < 10 * 60 * 1000) {
                            PmSample lastPmSample = pmHistory.get(pmHistory.size() - 1);
                            lastPmSample.pm25 = lastPm;
                            lastPmSample.time = currTimeInMills;
                            Logger.debug(TAG, "更新 刷新数据点 HistoryInfo Device： %s; name: %s; info: %s",
                                    getMac(),
                                    getName(),
                                    history);
                        } else {
                            pmHistory.add(new PmSample(lastPm, currTimeInMills));
                            Logger.debug(TAG, "更新 添加数据点 HistoryInfo Device： %s;  name: %s; info: %s",
                                    getMac(),
                                    getName(),
                                    history);
                        }
                    }

                }
            }
        }

        // Runs on every update, debug or not, so each status change is also broadcast.
        logDeviceState();
    }

    @Override
    public DeviceStatus getStatus() {
        return plDevice == null ? null : plDevice.getStatus();
    }

    public void setHistory(PmHistory historical) {
        // Passing null makes the next qualifying cloud update start a fresh history.
        this.history = historical;
    }

    public PmHistory getHistory() {
        return history;
    }

    /**
     * Copies the IP, handshake key, version, status and the offline state; MAC, password and name
     * stay as they are.
     */
    @Override
    public void copyFrom(Device device) {
        deviceInfo.setIp(device.getIp());
        deviceInfo.setHandshakeKey(device.getHandshakeKey());
        plDevice.setVersion(device.getVersion());
        plDevice.setStatus(device.getStatus());
        // setOffline also resets lastSeenTime, so a copied online state gets a fresh timestamp.
        setOffline(device.isOffline());
    }

    /**
     * 写设备日志
     */
    private void logDeviceState() {
        // The local TAG hides the field of the same name.
        String TAG = "AirDeviceImpl";

        Logger.debug(TAG, "\n------------ before refreshDeviceStatus ----------------\n");
        Logger.debug(TAG, "######Device Info(0x%08x)#######\n", hashCode());
        Logger.debug(TAG, "flag: %d\n", getFlags());
        Logger.debug(TAG, "isOffline: %s\n", isOffline());
        if (deviceInfo != null) {
            Logger.debug(TAG, "%s\n", deviceInfo);
        }
        Logger.debug(TAG, "########################\n");

        // After each status update, a signal carrying the MAC under "did" is broadcast in the app
        // context.
        Bundle bundle = new Bundle();
        bundle.putString("did", getMac());
        Signal signal = new Signal(10003, "DeviceImpl", bundle);
        SignalBroadcaster.send(AppContext.getContext(), signal);

    }

    public void setRefreshCount(int refreshCount) {
        this.refreshCount = refreshCount;
    }

    public FilterMode getMode() {
        return mode;
    }

    public void setMode(FilterMode mode) {
        this.mode = mode;
    }

    public int getWashCount() {
        return washCount;
    }

    public void setWashCount(int washCount) {
        this.washCount = washCount;
    }

    /**
     * 获取净化器累计运行时间
     */
    public int getRunHours() {
        return plDevice != null ? plDevice.getMotorTime() : 0;
    }

    /**
     * 获取滤芯寿命
     */
    @Override
    public int getFilterPercent() {
        // A null plDevice gives 0, and 0 skips the estimate below.
        int life = plDevice != null ? plDevice.getFilterPercent() : 0;

        if (life < 0) {  // 时间跟寿命根据固件运行时间来反推
            int totalTime = 4500;
            int time = getRunHours();
            // The estimate is based on 4500 total hours. For example, 900 hours gives round(100 ×
            // 3600 / 4500) = 80. 4499 and 4500 hours round to 0 but are raised to 1, and only more
            // than 4500 hours gives 0.
            life = time <= totalTime ? Math.max(1, Math.round(100.0f * (totalTime - time) / totalTime)) : 0;

        }
        return life;
    }

    public int getWindSpeed() {
        return plDevice != null ? plDevice.getWindSpeed() : 0;
    }

    public int getPm25() {
        return plDevice != null ? plDevice.getPm25() : 0;
    }

    public int getTvoc() {
        return plDevice != null ? plDevice.getTvocLevel() : 0;
    }

    private int getHumidity() {
        return plDevice != null ? plDevice.getHumidity() : 0;
    }

    private int getTemperature() {
        return plDevice != null ? plDevice.getTemperature() : 0;
    }

    @Override
    public int getSpeedMode() {
        return plDevice != null ? plDevice.getMode() : 0;
    }

    public int getFilterTime() {
        return plDevice != null ? plDevice.getFilterTime() : 0;
    }

    public boolean isSleepModeSwitch() {
        return plDevice != null ? plDevice.isSleepModeSwitch() : false;
    }

    public boolean isChildrenGuard() {
        return plDevice != null ? plDevice.isChildrenGuard() : false;
    }

    /**
     * Caches the state with plDevice.setChildrenGuard, which isChildrenGuard reads back. Reports use
     * 1 for the local link and 0 for the server.
     */
    public void setChildrenGuard(boolean on) {
        if (plDevice != null) {
            plDevice.setChildrenGuard(on);
            byte[] command = PlcDevice.buildChildrenGuardCommand(on);
            if (command != null) {
                // A local device that is not connected and not a cloud device keeps the new cached
                // value, but no command is sent or reported.
                if (isLocalDevice() && isConnected()) {
                    LbapReporter.reportAppControl(1, on ? 21 : 20, getMac());
                    localSender.sendBytes(command);
                } else if (isCloudDevice()) {
                    LbapReporter.reportAppControl(0, on ? 21 : 20, getMac());
                    serverSender.sendBytes(command);
                }
            }
        }
    }

    /**
     * serverSender.setMode runs for local devices too, but only when the reset command was built.
     * The mode field is not changed here.
     */
    public void resetFilter(FilterMode mode, boolean isNew) {
        byte[] resetFilterCmd = PlcDevice.buildResetFilterCommand();
        if (resetFilterCmd != null) {
            if (isLocalDevice() && isConnected()) {
                LbapReporter.reportAppControl(1, 50, getMac());
                localSender.sendBytes(resetFilterCmd);
            } else if (isCloudDevice()) {
                LbapReporter.reportAppControl(0, 50, getMac());
                serverSender.sendBytes(resetFilterCmd);
            }

            serverSender.setMode(mode, isNew);
        }
    }

    @Override
    public void setSpeedMode(int speedMode) {
        // The mode is cached in the wind-speed field, the same field setWindLevel writes, so
        // getWindLevel reads it back clamped.
        plDevice.setWindSpeed(speedMode);
        byte[] command = null;
        int code = 0;
        // Modes 0 to 3 choose a builder and a report code; for example, 2 gives code 13 with the
        // strong-wind command. Any other mode leaves the command null, so nothing is sent, but the
        // cache has already changed.
        switch (speedMode) {
            case 0:
                code = 11;
                command = PlcDevice.buildAutoModeCommand();
                break;
            case 1:
                code = 12;
                command = PlcDevice.buildSilentModeCommand();
                break;
            case 2:
                code = 13;
                command = PlcDevice.buildStrongWindModeCommand();
                break;
            case 3:
                code = 14;
                command = PlcDevice.buildManualModeCommand();
                break;
        }

        if (command != null) {
            if (isLocalDevice() && isConnected()) {
                LbapReporter.reportAppControl(1, code, getMac());
                localSender.sendBytes(command);
            } else if (isCloudDevice()) {
                LbapReporter.reportAppControl(0, code, getMac());
                serverSender.sendBytes(command);
            }
        }
    }

    @Override
    public int getWindLevel() {
        int level = plDevice.getWindSpeed();
        // The cached speed is clamped to 1..5, so 0 reads as 1 and 7 reads as 5.
        level = level >= 1 ? level : 1;
        level = level <= 5 ? level : 5;
        return level;
    }

    @Override
    public void setWindLevel(int level) {
        plDevice.setWindSpeed(level);

        // Unlike setSpeedMode, this path sends no report.
        byte[] command = PlcDevice.buildWindSpeedCommand(level);
        if (command != null) {
            if (isLocalDevice() && isConnected()) {
                localSender.sendBytes(command);
            } else if (isCloudDevice()) {
                serverSender.sendBytes(command);
            }
        }
    }

    /**
     * Reads the LED light flag written by setLedLightSwitch.
     */
    @Override
    public boolean isLedLightSwitch() {
        return plDevice.isLedLightSwitch();
    }

    @Override
    public void setLedLightSwitch(boolean isOpen) {
        plDevice.setLedLightSwitch(isOpen);

        byte[] command = PlcDevice.buildLedLightCommand(isOpen);
        if (command != null) {
            if (isLocalDevice() && isConnected()) {
                localSender.sendBytes(command);
            } else if (isCloudDevice()) {
                serverSender.sendBytes(command);
            }
        }
    }

    /**
     * Reads the display flag written by setLedDisplaySwitch.
     */
    @Override
    public boolean isLedDisplaySwitch() {
        return plDevice.isLedDisplaySwitch();
    }

    @Override
    public void setLedDisplaySwitch(boolean isOpen) {
        plDevice.setLedDisplaySwitch(isOpen);
        byte[] command = PlcDevice.buildLedDisplayCommand(isOpen);
        if (command != null) {
            if (isLocalDevice() && isConnected()) {
                localSender.sendBytes(command);
            } else if (isCloudDevice()) {
                serverSender.sendBytes(command);
            }
        }
    }

    /**
     * Reads the sound flag written by setSoundSwitch.
     */
    @Override
    public boolean isSoundSwitch() {
        return plDevice.isSoundSwitch();
    }

    @Override
    public void setSoundSwitch(boolean isOpen) {
        plDevice.setSoundSwitch(isOpen);
        byte[] command = PlcDevice.buildSoundCommand(isOpen);
        if (command != null) {
            if (isLocalDevice() && isConnected()) {
                localSender.sendBytes(command);
            } else if (isCloudDevice()) {
                serverSender.sendBytes(command);
            }
        }
    }

    public boolean isDetectionSwitch() {
        return plDevice.isDetectionSwitch();
    }

    @Override
    public int getDeviceType() {
        // A version shorter than eight characters gives 0.
        String version = plDevice.getVersion();
        char chars[] = version.toCharArray();
        if (chars.length >= 8) {
            char typeChar = chars[7];
            // Digits and uppercase letters sort below 'a', so only a lowercase letter or a later
            // character at index 7 gives type 1.
            if (typeChar >= 'a') {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public void setPower(int power) {
        plDevice.setPower(power);

        byte[] command = PlcDevice.buildPowerCommand(power);
        if (command != null) {
            if (isLocalDevice() && isConnected()) {
                localSender.sendBytes(command);
                // The power value itself is passed as the report code, and here the report comes
                // after the send.
                LbapReporter.reportAppControl(1, power, getMac());
            } else if (isCloudDevice()) {
                serverSender.sendBytes(command);
                LbapReporter.reportAppControl(0, power, getMac());
            }
        }
    }

    @Override
    public void setCachedPower(int power) {
        // Only the cache changes; no command is built or sent.
        plDevice.setPower(power);
    }

    public void setSleepModeSwitch(boolean isOpen) {
        plDevice.setSleepModeSwitch(isOpen);
        byte[] command = PlcDevice.buildSleepModeCommand(isOpen);
        if (command != null) {
            if (isLocalDevice() && isConnected()) {
                localSender.sendBytes(command);
            } else if (isCloudDevice()) {
                serverSender.sendBytes(command);
            }
        }
    }

    @Override
    public boolean isOffline() {
        // A missing plDevice counts as offline, whatever the offline field holds.
        if (plDevice == null) {
            Logger.warn(TAG, "mPLDevice is null when get offline state");
            return true;
        }
        return offline;
    }

    @Override
    public void setOffline(boolean offline) {
        this.offline = offline;
        int offlineValue = offline ? 1 : 0;
        // elapsedRealtime counts time since boot, not wall-clock time; 0 marks the device as not
        // seen while offline.
        lastSeenTime = offline ? 0 : SystemClock.elapsedRealtime();

        if (plDevice != null) {
            // The offline state is mirrored into plDevice as 1 or 0.
            plDevice.setOffline(offlineValue);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof AirDeviceImpl)) {
            return false;
        } else {
            AirDeviceImpl dev = (AirDeviceImpl) o;
            return getMac().equals(dev.getMac());
        }
    }
}
