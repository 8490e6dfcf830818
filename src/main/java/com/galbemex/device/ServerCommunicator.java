package com.galbemex.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cm.base.log.Logger;
import com.galbemex.cloud.api.ResetFilterRequest;
import com.galbemex.cloud.api.SendMessageRequest;
import com.galbemex.util.Codec;
import com.velberia.airpurifier.model.CloudAccountModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One device's channel through the cloud, used while it is not reached on the LAN. An inner
 * command goes to r=index/send as Codec text; a filter reset is recorded with r=userDev/resetFilter.
 * Requests of all devices run one at a time, in the order they were made, on one background
 * thread; their results come back on the main thread, where a refused command reaches the
 * listener as onDeviceError with the cloud's code (msg.code; -1 when the cloud was not reached).
 */
public class ServerCommunicator {

    private static final String TAG = "ServerCommunicator";

    private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor();

    private final AirDeviceImpl device;
    private final Handler handler;
    private DeviceStateListener listener;
    private String password;
    private boolean started;

    public ServerCommunicator(AirDeviceImpl device) {
        this.device = device;
        this.handler = new Handler(Looper.getMainLooper(), new ResultCallback());
    }

    /**
     * Opens the channel: the cloud needs no connection, so the listener hears at once that the
     * device is reachable.
     */
    public void start() {
        started = true;
        if (listener != null) {
            listener.onDeviceAdded(device);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            if (listener != null) {
                listener.onDeviceRemoved(device);
            }
        }
    }

    public void setListener(DeviceStateListener listener) {
        this.listener = listener;
    }

    /**
     * The password key the device was locked with.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void sendBytes(byte[] data) {
        CloudAccountModel account = CloudAccountModel.getInstance();
        Logger.debug(TAG, "send to %s through the cloud", device.getMac());
        REQUESTS.execute(new SendMessageRequest(handler, account.getUid(), account.getSessionId(),
                device.getMac(), Codec.encode(data)));
    }

    /**
     * Records a filter change: the new filter mode, and whether it is a new filter.
     */
    public void setMode(FilterMode mode, boolean isNew) {
        CloudAccountModel account = CloudAccountModel.getInstance();
        REQUESTS.execute(new ResetFilterRequest(handler, account.getUid(), account.getSessionId(),
                device.getMac(), mode, isNew));
    }

    /**
     * Messages of CloudRequest: 16 the send result (bundle "result", "response"), 2 a failed
     * request.
     */
    private class ResultCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    if (!msg.getData().getBoolean("result")) {
                        int code = -1;
                        try {
                            code = new JSONObject(msg.getData().getString("response"))
                                    .getJSONObject("msg").optInt("code", -1);
                        } catch (JSONException | NullPointerException e) {
                            Logger.warn(TAG, "unreadable error of %s", device.getMac());
                        }
                        notifyError(code);
                    }
                    return true;
                case 2:
                    notifyError(-1);
                    return true;
                default:
                    return false;
            }
        }

        private void notifyError(int code) {
            Logger.warn(TAG, "cloud refused the command for %s: %s", device.getMac(), code);
            if (listener != null) {
                listener.onDeviceError(device, code);
            }
        }
    }
}
