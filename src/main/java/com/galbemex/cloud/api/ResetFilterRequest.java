/*
 * Asks the service to reset a device's filter and applies the reply to the local device object.
 * The request uses funcType 18 and sends uid, sid, did, the filter's numeric value and the is_new
 * flag as an encrypted JSON body. handleResponse is replaced, so no handler result message or
 * DeviceApiRequest parsing happens. On ret 0 with a known device it sets the filter mode, wash
 * count and clean flag, then broadcasts signal 10003 with the did.
 */
package com.galbemex.cloud.api;

import android.os.Bundle;
import android.os.Handler;

import com.cm.base.app.AppContext;
import com.cm.base.log.Logger;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.FilterMode;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetFilterRequest extends DeviceApiRequest {

    private String uid;
    private String sid;
    private String did;
    private FilterMode filter;
    private boolean isNew;

    public ResetFilterRequest(Handler handler, String uid, String sid, String did, FilterMode filter, boolean isNew) {
        super(handler, 18);
        this.uid = uid;
        this.sid = sid;
        this.did = did;
        this.filter = filter;
        this.isNew = isNew;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "r=userDev/resetFilter";
    }

    @Override
    protected String getBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", this.uid);
        json.put("sid", this.sid);
        json.put("did", this.did);
        // filter must be non-null; a NullPointerException here is caught in run and reported as
        // message 2.
        json.put("filter_type", this.filter.getValue());
        json.put("is_new", this.isNew);
        return CryptoUtil.encryptToBase64(json.toString());
    }

    @Override
    protected void handleResponse(String response) {
        String data = CryptoUtil.decryptBase64(response);
        Logger.info("CloudDeviceApi", getClass().getSimpleName() + " response: " + data);
        try {
            JSONObject json = new JSONObject(data);
            // optInt gives 0 when ret is missing, and that value is treated as success here.
            int ret = json.optInt("ret");
            AirDeviceImpl device = (AirDeviceImpl) DeviceManager.getInstance().getServerDevice(did);
            if (ret == 0 && device != null) {
                json = json.optJSONObject("data");
                int filterType = json.optInt("filter_type");
                // A missing filter_washed_time becomes 0, so the wash count is set to 0 in that
                // case.
                int filterTime = json.optInt("filter_washed_time", 0);
                device.setMode(FilterMode.fromValue(filterType));
                device.setWashCount(filterTime);
                device.setNeedClean(false);
                Bundle bundle = new Bundle();
                bundle.putString("did", did);
                Signal bt = new Signal(10003, "ResetFilter", bundle);
                SignalBroadcaster.send(AppContext.getContext(), bt);
            }
        } catch (JSONException e) {
            Logger.warn("CloudDeviceApi", "%s processServerResponse Exception: %s", getClass(), e);
        }
    }
}
