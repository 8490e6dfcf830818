/*
 * Singleton that keeps MAC-keyed device maps: the server list filled by ServerScanner, the bound
 * list, a pending map that holds local-only hits until the local scan ends, and onlineFlags for
 * MACs already handled in the running local scan. A scan cycle runs the server scan first. When it
 * finishes with serverScanPending set, the NetworkScanner pass starts, and each local hit is
 * either merged into its server entry or staged as pending, then connected unless offline.
 * Observers get copies of the lists posted to the Handler, but only while not paused. Wi-Fi events
 * rescan locally or disconnect devices.
 */
package com.galbemex.device;

import android.content.res.Resources;
import android.os.Handler;

import com.cm.base.app.AppContext;
import com.cm.base.log.Logger;
import com.galbemex.R;
import com.galbemex.device.BridgeListener;
import com.galbemex.device.Device;
import com.galbemex.device.DeviceTag;
import com.velberia.airpurifier.api.device.AddDeviceTask;
import com.velberia.airpurifier.api.device.DeleteDeviceTask;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.util.NotificationHelper;
import com.xxx.framework.network.NetworkListener;
import com.xxx.framework.network.WifiNetworkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class DeviceManager implements BridgeListener, NetworkListener {

    /**
     * A running server scan is not stopped here, unlike in restartServerScan. All four maps are
     * emptied before scanning, so observers then see lists rebuilt from scratch.
     */
    public boolean beginScan(boolean needRestart) {
        boolean restarted = true;
        if (!needRestart && this.serverScanning) { //不需要重新开始且服务器设备扫描正在进行时，不做任何操作
            restarted = false;
        } else {
            this.serverScanning = true;
            // This flag is what chains the local scan after this server scan.
            this.serverScanPending = true;
            this.serverDevices.clear();
            this.onlineFlags.clear();
            this.boundDevices.clear();
            this.pendingLocalDevices.clear();
            this.serverScanner.scan();
        }

        return restarted;
    }

    //设备
    Map serverDevices = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Keyed by MAC. It is filled from pendingLocalDevices when a local scan ends and by
     * moveToBound, and emptied by beginScan and on Wi-Fi loss.
     */
    private Map boundDevices;
    /**
     * Local hits whose MAC is not in the server list, held until the local scan finishes so they
     * join the bound list in one batch.
     */
    private Map pendingLocalDevices;
    /**
     * MACs already handled in the current local scan. Values are always true, and a repeated hit
     * for a listed MAC is ignored by onDeviceUpdated.
     */
    private Map onlineFlags;

    //扫描器
    private ServerScanner serverScanner;
    private NetworkScanner localScanner;
    private boolean serverScanning;
    private boolean localScanning;
    /**
     * Set by beginScan and restartServerScan. Cleared when the server scan finishes and the local
     * scan is started.
     */
    private boolean serverScanPending;

    //状态
    private volatile boolean started = false; //是否已经开始工作
    /**
     * While true, both notify methods post nothing. It starts true, so observers hear nothing
     * before start().
     */
    private boolean paused = true; //是否处于暂停状态
    /**
     * Daemon timer running StatusCheckTask. stop cancels and drops it, and start and resume each
     * create a new one.
     */
    private Timer timer;

    /**
     * Guarded by this. The notify methods copy it to an array under the lock and post outside it.
     */
    private List observers;
    private ConnectionHandler deviceListener;
    private Handler handler;

    private DeviceManager() {
        this.boundDevices = new LinkedHashMap();
        this.serverScanner = new ServerScanner();
        this.serverScanner.setListener(this);
        this.pendingLocalDevices = new LinkedHashMap();
        this.onlineFlags = new HashMap();
        this.localScanner = new NetworkScanner();
        this.localScanner.setListener(this);
        this.observers = new ArrayList();
        this.deviceListener = new ConnectionHandler();
        // Built with no looper argument, so posted notifications run on the looper of the thread
        // that first calls getInstance.
        this.handler = new Handler();
    }

    private static volatile DeviceManager instance = null;
    /**
     * 获取DeviceManager单例对象
     */
    public static DeviceManager getInstance() {
        // Double-checked locking on a volatile field, so the lock is only taken while no instance
        // exists yet.
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }

        return instance;
    }

    /**
     * 启动DeviceManager，只有第一次调用时生效
     */
    public void start() {
        // Calls after the first do nothing, even after stop; resume is what clears paused and
        // restarts the timer.
        if(!this.started) {
            this.started = true;
            this.paused = false;
            this.startStatusTimer();
            WifiNetworkHelper.getInstance().registerListener(this);
        }

    }

    /**
     * 暂停通知并停止状态检查定时器
     */
    public void stop() {
        this.paused = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * 重新激活
     */
    public void resume() {
        this.paused = false;
        this.startStatusTimer();
    }

    /**
     * 当前活动设备
     */
    private static Device currentDevice = null;

    public synchronized static Device getCurrentDevice() {
        return currentDevice;
    }
    public synchronized static void setCurrentDevice(Device device) {
        currentDevice = device;
    }

    /**
     * 获取服务器设备
     * @param deviceMac 设备MAC
     * @return 设备对象
     */
    public Device getServerDevice(String deviceMac) {
        return (Device)this.serverDevices.get(deviceMac);
    }

    /**
     * 设备绑定
     * @param deviceMack 设备mac
     * @param devicePwd 设备密码
     * @param deviceName 设备名
     * @param needAddToCloud 是否需要添加到云存储服务器上
     * @param actionHandler 结果回调，绑定请求成功后重新进行server扫描，在服务器设备列表中找到该设备时回调成功
     */
    public void bindDevice(String deviceMack, String devicePwd, String deviceName, boolean needAddToCloud, BindListener actionHandler) {
        // The same uid goes into the request and into BindCallback, which passes it to the rank
        // update on success. The task goes to AirPurifierService.onEvent, and the result comes
        // back through BindCallback.
        String uid = CloudAccountModel.getInstance().getUid();
        AddDeviceTask addDeviceTask = new AddDeviceTask(AppContext.getContext(),
                uid,
                deviceMack,
                CloudAccountModel.getInstance().getSessionId(),
                devicePwd,
                deviceName,
                needAddToCloud,
                new BindCallback(this, deviceName, deviceMack, actionHandler, uid));
        AirPurifierService.onEvent(addDeviceTask);
    }

    /**
     * On success, UnbindCallback clears the stored data for the MAC and calls moveToBound.
     */
    public void unbindDevice(String deviceMac, BindListener actionHandler) {
        DeleteDeviceTask syncAccountTask = new DeleteDeviceTask(AppContext.getContext(),
                CloudAccountModel.getInstance().getUid(),
                CloudAccountModel.getInstance().getSessionId(),
                deviceMac,
                new UnbindCallback(this, deviceMac, actionHandler));
        AirPurifierService.onEvent(syncAccountTask);
    }

    public List getServerDevices() {
        // Returns a fresh copy each call, or the shared immutable empty list when the map is
        // empty, so callers must not add to the result.
        return this.serverDevices.isEmpty() ? Collections.EMPTY_LIST : new ArrayList(this.serverDevices.values());
    }

    public int getServerDeviceCount() {
        return this.serverDevices.size();
    }

    public List getBoundDevices() {
        return this.boundDevices.isEmpty() ? Collections.EMPTY_LIST : new ArrayList(this.boundDevices.values());
    }

    /**
     * A null observer throws NullPointerException, and adding the same observer twice keeps a
     * single entry.
     */
    public void addObserver(DeviceObserver observer) {
        if(observer == null) {
            throw new NullPointerException("observer is null");
        } else {
            synchronized(this) {
                if(!this.observers.contains(observer)) {
                    this.observers.add(observer);
                }
            }
        }
    }

    public void removeObserver(DeviceObserver observer) {
        synchronized(this) {
            this.observers.remove(observer);
        }
    }

    /**
     * Stops a running local scan, clears the seen and pending maps and scans again. The server and
     * bound lists are kept.
     */
    private void rescanLocal() {
        if(this.localScanning) {
            this.localScanner.stop();
        }

        this.localScanning = true;
        this.onlineFlags.clear();
        this.pendingLocalDevices.clear();
        this.localScanner.scan();
    }

    /**
     * Nothing is cleared here. New results overwrite entries by MAC, and the local scan follows,
     * so a new entry of a device on the LAN is connected there again.
     */
    final void restartServerScan() {
        if(this.serverScanning) {
            this.serverScanner.stop();
        }

        this.serverScanning = true;
        this.serverScanPending = true;
        this.serverScanner.scan();
    }

    /**
     * Removes the MAC from the server list. A local device is moved to the bound list with
     * FLAG_CLOUD cleared. Its MAC is also marked as seen, so the running local scan will not add it
     * again. Returns true whenever the MAC was in the server list, even if the device was not
     * local.
     */
    boolean moveToBound(String token) {
        boolean result = false;

        if(this.serverDevices.containsKey(token)) {
            Device device = (Device)this.serverDevices.remove(token);
            // Server observers are notified of the removal before the bound list changes.
            this.notifyServerObservers();
            if(device.isLocalDevice()) {
                device.removeFlags(Device.FLAG_CLOUD);
                this.onlineFlags.put(token, Boolean.valueOf(true));
                this.boundDevices.put(token, device);
                this.notifyBoundObservers();
            }
            result = true;
        }

        return result;
    }

    /**
     * A copy of the server list that another thread may walk while this one changes the list.
     */
    final Map copyServerDevices() {
        // Copying walks the map, so it holds the map's own lock, which Collections.synchronizedMap
        // also takes for each of its methods.
        synchronized (this.serverDevices) {
            return new LinkedHashMap(this.serverDevices);
        }
    }

    /**
     * Dropping the MAC from onlineFlags as well means a later local hit for it in a running scan
     * is processed again.
     */
    final void removeBoundDevice(String token) {
        this.onlineFlags.remove(token);
        this.boundDevices.remove(token);
        this.notifyBoundObservers();
    }

    /**
     * Each observer gets onDevicesFound with one shared snapshot of the server list, posted to the
     * Handler. Nothing is sent while paused or with no observers.
     */
    private void notifyServerObservers() {
        if(!this.paused) {
            DeviceObserver[] devices = null;
            synchronized(this) {
                int size = this.observers.size();
                if(size == 0) {
                    return;
                }

                devices = new DeviceObserver[size];
                this.observers.toArray(devices);
            }

            if(devices != null) {
                // Observers are walked as an array copy, so one can add or remove observers, as
                // BindObserver does, without affecting this loop.
                ArrayList temp = new ArrayList(this.serverDevices.values());
                for (DeviceObserver observer : devices) {
                    this.handler.post(new FoundNotifier(this, observer, temp));
                }
            }
        }

    }

    /**
     * Same pattern as notifyServerObservers, but it sends a bound-list snapshot through
     * onDevicesChanged.
     */
    private void notifyBoundObservers() {
        if(!this.paused) {
            DeviceObserver[] devices = null;
            synchronized(this) {
                int size = this.observers.size();
                if(size == 0) {
                    return;
                }

                devices = new DeviceObserver[size];
                this.observers.toArray(devices);
            }

            if(devices != null) {
                ArrayList temp = new ArrayList(this.boundDevices.values());
                for (DeviceObserver observer : devices) {
                    this.handler.post(new ChangedNotifier(this, observer, temp));
                }
            }
        }

    }

    private void startStatusTimer() {
        this.timer = new Timer(true);
        // First check after 1 s, then every 5 s.
        this.timer.schedule(new StatusCheckTask(this), 1000L, 5000L);
    }

    @Override
    public void onDeviceUpdated(DeviceTag tag, Device device) {
        if(device != null) {
            String mac = device.getMac();
            // The tag is compared with the scanner objects themselves to tell which scanner
            // reported the device.
            if(tag.equals(this.serverScanner)) {
                Logger.info("DeviceManager", "OnFindOne server device, device: %s", new Object[]{mac});
                this.serverDevices.put(mac, device);
            } else if(tag.equals(localScanner)) {
                if(!onlineFlags.containsKey(mac)) {
                    Logger.info("DeviceManager", "OnFindOne local device, device: %s", new Object[]{mac});
                    onlineFlags.put(mac, true);
                    boolean cloudPush = false;
                    Device target;
                    // A MAC already in the server list keeps its server object: that entry gains
                    // FLAG_LOCAL and takes the local copy's lock state and data. Otherwise the
                    // freshly built local object is staged as pending and becomes the target.
                    if(this.serverDevices.containsKey(device.getMac())) {
                        target = (Device)this.serverDevices.get(mac);
                        target.addFlags(Device.FLAG_LOCAL);
                        target.setLocked(device.isLocked());
                        target.copyFrom(device);
                        cloudPush = true;
                    } else {
                        this.pendingLocalDevices.put(mac, device);
                        target = device;
                    }

                    ((AirDeviceImpl) target).setCallback(this.deviceListener);
                    // Offline targets get the callback but are not connected. Only merged server
                    // entries go through the power-on check.
                    if(!target.isOffline()) {
                        if(cloudPush) {
                            this.powerOnDeviceIfNeeded((AirDeviceImpl) target);
                        }
                        target.connect();
                    }
                }
            } else {
                Logger.warn("DeviceManager", "OnFindOne not support device, scanner: %s; device: %s", new Object[]{tag, device});
            }

        }
    }

    /**
     * Loads the stored device key. If the MAC is in the "ai_switch" set and the power state is 0,
     * it sets power to 1 and shows a notification. The notification uses the stored name, or
     * the MAC when no name is stored.
     */
    public static void powerOnDeviceIfNeeded(AirDeviceImpl device) {
        Logger.info("DeviceManager", "powerOnDeviceIfNeed, device: %s", device.getMac());
        String did = device.getMac();
        AppPrefs prefs = AppPrefs.getInstance();
        device.setDeviceKey(prefs.getDeviceKey(did));
        Set switchedDevices = prefs.getStringSet("ai_switch");
        if (switchedDevices.contains(did) && device.getPowerState() == 0) {
            device.setPower(1);
            String device_name = prefs.getDeviceName(did, did);

            Resources resources = AppContext.getContext().getResources();
            String title = resources.getString(R.string.app_name);
            String content = String.format(resources.getString(R.string.msg_device_startup_success), device_name);
            NotificationHelper.showNotification(title, content);
        }
    }

    @Override
    public void onStatusChanged(DeviceTag tag, boolean success) {
        if(tag.equals(this.serverScanner)) {
            // Server observers are notified even when the scan failed. The local scan follows when
            // beginScan or restartServerScan started this cycle.
            Logger.info("DeviceManager", "OnScanFinish server device(s), success: %s", new Object[]{Boolean.valueOf(success)});
            this.serverScanning = false;
            this.notifyServerObservers();
            if(this.serverScanPending) {
                this.serverScanPending = false;
                // localScanning is set before scan() because, without Wi-Fi or Ethernet,
                // NetworkScanner reports the finish synchronously, and that callback sets it back
                // to false.
                this.localScanning = true;
                this.localScanner.scan();
            }
        } else if(tag.equals(this.localScanner)) {
            Logger.info("DeviceManager", "OnScanFinish local device(s), success: %s", new Object[]{Boolean.valueOf(success)});
            this.localScanning = false;
            // Clearing the seen MACs at the end lets the next local scan handle every device
            // again.
            this.onlineFlags.clear();
            if(!this.pendingLocalDevices.isEmpty()) {
                // Pending devices join the bound list only now, so one bound notification covers
                // the whole scan; an existing entry with the same MAC is replaced.
                this.boundDevices.putAll(this.pendingLocalDevices);
                this.pendingLocalDevices.clear();
            }
            this.notifyBoundObservers();
        } else {
            Logger.warn("DeviceManager", "OnScanFinish not support type, scanner: %s; success: %s", new Object[]{tag, Boolean.valueOf(success)});
        }

    }

    @Override
    public void onWifiConnected() {
        Logger.info("DeviceManager", "onWifiConnected(SSID: %s), reScan local devices", new Object[]{WifiNetworkHelper.getInstance().getSsid()});
        // Only the local scan is rerun; the server list stays as it was.
        this.rescanLocal();
    }

    @Override
    public void onWifiDisconnected() {
        Logger.info("DeviceManager", "onWifiConnectLost, stop scan and stop all device's connect");
        // Local devices in the server list and all bound devices are disconnected, then the bound
        // list is emptied. The server list itself is kept.
        this.localScanner.stop();
        Iterator iterator = this.copyServerDevices().entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Device device = (Device)entry.getValue();
            if(device.isLocalDevice()) {
                device.disconnect();
            }
        }

        iterator = this.boundDevices.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Device device = (Device)entry.getValue();
            device.disconnect();
        }

        this.onlineFlags.clear();
        this.boundDevices.clear();
        this.notifyBoundObservers();
    }

    @Override
    public void onMobileStateChanged(int connState) {
        // Mobile network changes are only logged.
        Logger.info("DeviceManager", "onMobileNetworkChanged");
    }
}
