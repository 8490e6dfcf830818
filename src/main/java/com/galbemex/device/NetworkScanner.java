/*
 * Runs one local-network discovery pass per scan call and reports to a BridgeListener, passing
 * itself as the tag. Each scan replaces the discovery connection with a new one tied to a handler.
 * That handler's ScanMessageHandler turns found records into addDevice calls and the finish
 * message into notifyScanFinish(true). Without Wi-Fi or Ethernet, scan reports failure at once,
 * synchronously on the caller's thread.
 */
package com.galbemex.device;

import android.os.Handler;

import com.cm.base.log.Logger;
import com.galbemex.data.DeviceRecord;
import com.galbemex.data.WifiCallback;
import com.galbemex.device2.DeviceCommunicateFactory;
import com.galbemex.device.BridgeListener;
import com.galbemex.device.DeviceTag;
import com.xxx.framework.network.WifiNetworkHelper;

public class NetworkScanner implements DeviceTag{

    private WifiCallback discoverer = null;
    private BridgeListener listener = null;
    private final Handler handler;
    private static final String TAG = NetworkScanner.class.getSimpleName();

    public NetworkScanner() {
	    handler = new Handler(new ScanMessageHandler(this));
    }

    /**
     * Each record becomes an initialised AirDeviceImpl with FLAG_LOCAL. Its lock state is taken
     * from the record's online field.
     */
    public void addDevice(DeviceRecord deviceRecord) {
        AirDeviceImpl device = new AirDeviceImpl(deviceRecord.ip, deviceRecord.deviceId, deviceRecord.ssid, deviceRecord.token, deviceRecord.password);
        device.init();
        device.addFlags(Device.FLAG_LOCAL);
        device.setLocked(deviceRecord.online);
        device.setStatus(deviceRecord.status);

        // With no listener set, the built device is discarded.
        if (listener != null) {
            listener.onDeviceUpdated(this, device);
        }
    }

	private void sendDiscoveryRequest() {
        discoverer.connect();
    }

    /**
     * The old discoverer is refreshed before being replaced, and the new one shares the same
     * handler.
     */
    private void restartDiscovery() {
        if (discoverer != null) {
            discoverer.refresh();
        }
        discoverer = DeviceCommunicateFactory.create(handler);

    }

    public void scan() {
        if (WifiNetworkHelper.getInstance().isWifiOrEthernet()) {
            restartDiscovery();
            sendDiscoveryRequest();
        } else {
            notifyScanFinish(false);
            Logger.warn(TAG, "not wifi or ethernet network, ignore scan");
        }
    }

    final void handleDiscovered(DeviceRecord record) {
        addDevice(record);
    }

    void notifyScanFinish(boolean success) {
        if (listener != null) {
            listener.onStatusChanged(this, success);
        }
    }

    public void setListener(BridgeListener listener) {
        this.listener = listener;
    }

    /**
     * Disconnects the current discoverer but keeps it, and reports no finish itself.
     */
    public void stop() {
        if (discoverer != null) {
            discoverer.disconnect();
        }
    }
}
