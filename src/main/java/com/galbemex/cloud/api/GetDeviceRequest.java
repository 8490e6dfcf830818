/*
 * Posts uid and sid as a base64-encrypted JSON body to r=userDev/getDev under funcType 3, whose
 * reply handleResponse reports as message 7 carrying the Bundle built by DeviceApiRequest.
 */
package com.galbemex.cloud.api;

import android.os.Handler;

import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceRequest extends DeviceApiRequest {

    private final String uid;
    private final String sid;

    public GetDeviceRequest(Handler handler, String uid, String sid) {
        super(handler, 3);
        this.uid = uid;
        this.sid = sid;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "r=userDev/getDev";
    }

    @Override
    protected String getBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", this.uid);
        json.put("sid", this.sid);
        return CryptoUtil.encryptToBase64(json.toString());
    }
}
