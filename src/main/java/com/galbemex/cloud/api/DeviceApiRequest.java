/*
 * Decodes replies from the device API: the response is base64-decrypted, checked for ret equal to
 * 0, and packed into a Bundle with funcType, result and the decrypted text. A subclass may turn
 * that Bundle into a Signal, which is then broadcast.
 */
package com.galbemex.cloud.api;

import android.os.Bundle;
import android.os.Handler;

import com.galbemex.cloud.CloudRequest;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalBroadcaster;
import com.xxx.framework.util.CryptoUtil;
import com.galbemex.app.AppHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApiRequest extends CloudRequest {

    public DeviceApiRequest(Handler handler, int funcType) {
        super(handler, funcType);
    }

    @Override
    protected Bundle parseResponse(String response) {
        String data = CryptoUtil.decryptBase64(response);

        Bundle bundle = new Bundle();
        bundle.putInt("funcType", getFuncType());
        try {
            JSONObject outerJson = new JSONObject(data);
            // ret 0 sets result true and any other value false; if the text is not JSON or lacks
            // ret, result is left unset while response is still stored.
            if (outerJson.getInt("ret") == 0) {
                bundle.putBoolean("result", true);
            } else {
                bundle.putBoolean("result", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("response", data);
        Signal result = buildResult(bundle);
        dispatchResult(result);
        return bundle;
    }

    /**
     * Returns null here, so dispatchResult broadcasts nothing unless a subclass supplies a Signal.
     */
    protected Signal buildResult(Bundle bundle) {
        return null;
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    public void dispatchResult(Signal signal) {
        if (signal != null) {
            SignalBroadcaster.send(AppHolder.getInstance().getContext(), signal);
        }
    }
}
