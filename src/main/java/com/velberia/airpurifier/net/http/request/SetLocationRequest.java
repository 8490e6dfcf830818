/*
 * Sends the user's location to the server as a POST whose body is Base64-encrypted JSON of uid and
 * location. The reply is only decrypted and logged, and errors are absorbed without being
 * reported, so callers get no result back.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.api.device.ManageRequestTask;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置位置信息的请求
 *
 */
public class SetLocationRequest extends ManageRequestTask {

    private String userId;
    private String location;

    public SetLocationRequest(Context context, String _userId, String _location) {
        super(context);
        userId = _userId;
        location = _location;
    }

    @Override
    protected String getUrl() {
        return super.getUrl() + "r=index/setLocation";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    protected String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", userId);
        json.put("location", location);
        return CryptoUtil.encryptToBase64(json.toString());
    }

    @Override
    protected void onResponse(String responseData) throws JSONException {
        // Nothing is parsed or stored from the reply; it is decrypted only so the log shows
        // readable text.
        Logger.debug("http", "%s process Response: %s", getClass().getName(), CryptoUtil.decryptBase64(responseData));
    }

    @Override
    protected boolean handleError(Exception e) {
        // No callback exists, so an exception handed over by the base class is dropped here.
        return true;
    }
}
