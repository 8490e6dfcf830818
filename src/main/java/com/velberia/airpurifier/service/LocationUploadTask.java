/*
 * Sends a uid and city code through SetLocationRequest and applies the server's reply to the
 * service. The response is Base64-decoded by CryptoUtil into JSON, and its "ret" field picks the
 * outcome. A reply without "ret" throws JSONException from onResponse.
 */
package com.velberia.airpurifier.service;

import android.content.Context;

import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.net.http.request.SetLocationRequest;
import com.xxx.framework.util.CryptoUtil;
import com.xxx.framework.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class LocationUploadTask extends SetLocationRequest {
    final AirPurifierService service;

    LocationUploadTask(AirPurifierService service, Context context, String uid, String location) {
        super(context, uid, location);
        this.service = service;
    }

    @Override
    protected void onResponse(String response) throws JSONException {
        String result = CryptoUtil.decryptBase64(response);
        JSONObject json = new JSONObject(result);
        int ret = json.getInt("ret");
        Logger.info(getClass(), "发送新地址信息result : " + ret);
        // On success the location is marked uploaded, forceUpload is cleared and polling stops.
        // Later 10018 signals then return early.
        if (ret == 0) {
            AppPrefs.getInstance().setLocationUploaded(true);
            service.forceUpload = false;
            service.stopUploadTimer();
        } else {
            AppPrefs.getInstance().putBoolean("location_upload_success", false);
            String error = json.optString("error");
            Logger.error(getClass(), "---------------------发送新地址信息error: " + error);
            // Any other ret restarts polling. This has no effect while the upload timer still
            // exists.
            service.startUploadTimer();
        }
    }
}
