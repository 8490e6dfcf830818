/*
 * Saves a device's location name and coordinates on the server and reports the outcome two ways:
 * through the optional callback and through signal 10013 carrying "ret". The constructor takes
 * latitude before longitude, and they are sent as "la" and "lo". Exceptions raised during the
 * request go only to the callback and produce no signal.
 */
package com.velberia.airpurifier.api.device;

import android.content.Context;
import android.os.Bundle;

import com.xxx.framework.http.HttpCallback;
import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDeviceLocationTask extends ManageRequestTask {

    private final String userId;
    private final String sessionId;
    private final String deviceId;
    private final String location;
    private final double longitude;
    private final double latitude;
    private final HttpCallback callback;

    /**
     * The parameters put deviceId before sessionId and latitude before longitude, an order that
     * differs from the field declarations. Swapping same-typed arguments still compiles, so
     * callers must match this order exactly.
     */
    public SetDeviceLocationTask(Context context, String userId, String deviceId, String sessionId, String location,
                                 double latitude, double longitude, HttpCallback callback) {
        super(context);
        this.userId = userId;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        return super.getUrl() + "r=dev/setDevlocal";
    }

    @Override
    protected String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", userId);
        json.put("did", deviceId);
        json.put("sid", sessionId);
        json.put("location", location);
        // JSONObject.put rejects NaN and infinite doubles with JSONException, so such coordinates
        // fail while the body is being built.
        json.put("la", latitude);
        json.put("lo", longitude);
        return CryptoUtil.encryptToBase64(json.toString());
    }

    @Override
    protected void onResponse(String data) throws JSONException {
        String content = CryptoUtil.decryptBase64(data);
        JSONObject json = new JSONObject(content);
        Bundle bundle = new Bundle();
        int retId = json.getInt("ret");
        if (callback != null) {
            if (retId == 0) {
                // Both success and error receive the parsed JSON serialised again with toString,
                // not the raw decrypted text.
                callback.onSuccess(json.toString());
            } else {
                callback.onError(retId, json.toString());
            }
        }
        bundle.putInt("ret", retId);
        // The signal is sent after the callback, for every parsed reply whatever its ret.
        Signal signal = SignalFactory.create(10013, getClass().getName(), bundle);
        sendSignal(signal);
    }

    @Override
    protected boolean handleError(Exception e) {
        if (callback != null) {
            // Failures report code 0, the same value a successful ret carries.
            callback.onError(0, e.getMessage());
        }
        return true;
    }

}
