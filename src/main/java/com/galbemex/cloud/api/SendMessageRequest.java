/*
 * Sends a text message to one device as funcType 7, posting uid, did, sid and message as an
 * encrypted JSON body to r=index/send. The reply goes through DeviceApiRequest, so the handler
 * gets message 16 and signal 10017 is broadcast.
 */
package com.galbemex.cloud.api;

import android.os.Bundle;
import android.os.Handler;

import com.xxx.framework.http.SignalFactory;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageRequest extends DeviceApiRequest {

    private final String uid;
    private final String sid;
    private final String did;
    private final String message;

    public SendMessageRequest(Handler handler, String uid, String sid, String did, String message) {
        super(handler, 7);
        this.uid = uid;
        this.sid = sid;
        this.did = did;
        this.message = message;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "r=index/send";
    }

    @Override
    protected String getBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", this.uid);
        json.put("did", this.did);
        json.put("sid", this.sid);
        json.put("message", this.message);
        return CryptoUtil.encryptToBase64(json.toString());
    }

    @Override
    protected Signal buildResult(Bundle bundle) {
        // The did is added to the same Bundle that parseResponse returns, so it also reaches the
        // handler with message 16.
        bundle.putString("did", did);
        return SignalFactory.create(10017, getClass().getName(), bundle);
    }
}
