/*
 * Asks the server to reset a device's filter-cleaning state and reports the outcome. The base task
 * calls getUrl and getRequestData to build the call, then onResponse with the reply or handleError
 * on an exception. Both the request body and the reply are Base64-encrypted JSON. A ret of 0 in
 * the reply broadcasts a signal carrying the device id, clears the current device's need-clean
 * flag and passes the reply's msg to the callback; any other ret goes to onError.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;
import android.os.Bundle;

import com.galbemex.device.DeviceManager;
import com.cm.base.app.AppContext;
import com.cm.base.log.Logger;
import com.velberia.airpurifier.api.device.ManageRequestTask;
import com.xxx.framework.http.HttpCallback;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置滤网请求服务
 *
 */
public class ResetFilterRequest extends ManageRequestTask {

    private String userId;
    private String sessionId;
    private String deviceId;
    /**
     * Optional. Every use checks it for null, so a request without a callback still runs its side
     * effects.
     */
    private HttpCallback callback;

    public ResetFilterRequest(Context context, String _userId, String _sessionId, String _deviceId, HttpCallback _callback) {
        super(context);
        userId = _userId;
        sessionId = _sessionId;
        deviceId = _deviceId;
        callback = _callback;
    }

    @Override
    protected boolean handleError(Exception e) {
        if (callback != null) {
            callback.onError(-1, e.getMessage());
        }
        return true;
    }

    @Override
    protected String getUrl() {
        return super.getUrl() + "r=userDev/resetFilterCleanInfo";
    }

    @Override
    protected String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", userId);
        json.put("sid", sessionId);
        json.put("did", deviceId);
        return CryptoUtil.encryptToBase64(json.toString());
    }

    @Override
    protected void onResponse(String responseData) throws JSONException {
        String data = CryptoUtil.decryptBase64(responseData);
        Logger.debug("TaskResetFilterCleanInfo", data);
        JSONObject obj = new JSONObject(data);
        // getInt throws JSONException when ret is missing, so such a reply reaches neither
        // callback branch here.
        int ret = obj.getInt("ret");
        if (ret == 0) {
            Bundle args = new Bundle();
            args.putString("did", deviceId);
            Signal signal = new Signal(10003, "ResetFilterClean", args);
            SignalBroadcaster.send(AppContext.getContext(), signal);
            // 设置设备滤网已经重置
            DeviceManager.getCurrentDevice().setNeedClean(false);
            if (callback != null) {
                // optString returns an empty string when the reply has no msg.
                callback.onSuccess(obj.optString("msg"));
            }
        } else {
            if (callback != null) {
                callback.onError(ret, data);
            }
        }
    }

}
