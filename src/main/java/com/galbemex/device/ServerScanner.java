package com.galbemex.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cm.base.log.Logger;
import com.galbemex.cloud.api.GetDeviceRequest;
import com.galbemex.data.DeviceStatus;
import com.galbemex.util.Codec;
import com.velberia.airpurifier.model.CloudAccountModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's devices as the cloud lists them (r=userDev/getDev). Each listed device becomes an
 * initialised AirDeviceImpl with FLAG_CLOUD, its name, version, lock, last status and filter state
 * taken from the list; a device without a status is offline. Reports arrive on the constructing
 * thread's Looper: one onDeviceUpdated per device, then onStatusChanged. stop() drops the results
 * of the running scan.
 */
public class ServerScanner implements DeviceTag {

    private static final String TAG = "ServerScanner";

    private BridgeListener listener;
    private final Looper looper;
    private ScanCallback running;

    public ServerScanner() {
        looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
    }

    public void setListener(BridgeListener listener) {
        this.listener = listener;
    }

    public void scan() {
        running = new ScanCallback();
        CloudAccountModel account = CloudAccountModel.getInstance();
        new Thread(new GetDeviceRequest(new Handler(looper, running), account.getUid(),
                account.getSessionId()), "ServerScanThread").start();
    }

    public void stop() {
        if (running != null) {
            running.cancelled = true;
            running = null;
        }
    }

    private AirDeviceImpl buildDevice(JSONObject item) throws JSONException {
        String did = item.getString("did");
        AirDeviceImpl device = new AirDeviceImpl(item.optString("name", did), null, did, null,
                item.optString("version", ""));
        device.init();
        device.addFlags(Device.FLAG_CLOUD);
        String password = item.optString("pwd", "");
        device.setLocked(!TextUtils.isEmpty(password));
        if (!TextUtils.isEmpty(password)) {
            device.setDeviceKey(password);
        }
        device.setMode(FilterMode.fromValue(item.optInt("filter_type", 1)));
        device.setWashCount(item.optInt("filter_washed_time", 0));
        device.setNeedClean(item.optInt("need_clean", 0) == 1);
        String status = item.optString("status", "");
        if (TextUtils.isEmpty(status)) {
            device.setOffline(true);
        } else {
            device.setStatus(new DeviceStatus(Codec.decode(status)));
        }
        return device;
    }

    /**
     * Messages of CloudRequest: 7 the list (bundle "result", "response"), 2 a failed request, 6
     * the end of the request.
     */
    private class ScanCallback implements Handler.Callback {
        boolean cancelled;
        boolean success;

        @Override
        public boolean handleMessage(Message msg) {
            if (cancelled) {
                return true;
            }
            switch (msg.what) {
                case 7:
                    success = msg.getData().getBoolean("result");
                    if (success) {
                        report(msg.getData().getString("response"));
                    }
                    return true;
                case 2:
                    success = false;
                    return true;
                case 6:
                    if (listener != null) {
                        listener.onStatusChanged(ServerScanner.this, success);
                    }
                    return true;
                default:
                    return false;
            }
        }

        private void report(String response) {
            try {
                JSONArray devices = new JSONObject(response).optJSONArray("data");
                for (int i = 0; devices != null && i < devices.length(); i++) {
                    AirDeviceImpl device = buildDevice(devices.getJSONObject(i));
                    if (listener != null) {
                        listener.onDeviceUpdated(ServerScanner.this, device);
                    }
                }
            } catch (JSONException e) {
                Logger.warn(TAG, "unreadable device list: %s", response);
                success = false;
            }
        }
    }
}
