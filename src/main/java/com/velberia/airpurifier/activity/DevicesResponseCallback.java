/*
 * Parses an HTTP response body as a JSON array of samples and posts the result to the activity's
 * adapter through DevicesUpdateRunnable.
 */
package com.velberia.airpurifier.activity;

import java.util.List;

import org.json.JSONArray;

import com.galbemex.data.PmHistory;
import com.xxx.framework.http.HttpCallback;

class DevicesResponseCallback implements HttpCallback {

    final ActivityDeviceList activity;

    DevicesResponseCallback(ActivityDeviceList activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {

        // The response must be a JSON array of samples; the adapter is updated on mainHandler.
        try {
            List devices = PmHistory.parseSamples(new JSONArray(response));
            activity.mainHandler.post(new DevicesUpdateRunnable(this, devices));

        } catch (Exception e) {
            // A malformed body is only printed, and the adapter keeps its current list.
            e.printStackTrace();
        }

    }

    /**
     * Errors are ignored, so the list also stays unchanged on failure.
     */
    @Override
    public void onError(int code, String message) {

    }

}
