/*
 * Downloads the full city-code table from the weather service, stores it in the app's private
 * files directory as all_city_code.dat, and records the returned version in AppPrefs. The
 * framework builds a GET with no body from getUrl, getMethod and getRequestData. It then hands the
 * reply to onResponse, or an exception to handleError. Every outcome ends in reportResult, which
 * broadcasts signal 10020 with a success flag and a message.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;
import android.os.Bundle;

import com.galbemex.device.AppPrefs;
import com.cm.base.log.Logger;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.http.SignalFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCityCodeTask extends HttpTask {
    /**
     * Sent as the query parameter; string concatenation turns a null value into the text "null" in
     * the URL.
     */
    private String cityVersion;

    public AllCityCodeTask(Context context, String cityVersion) {
        super(context);
        this.cityVersion = cityVersion;
    }

    @Override
    protected String getUrl() {
        return "http://weather.provider.example/api/city/all" + "?version=" + this.cityVersion;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getRequestData() {
        return null;
    }

    @Override
    protected void onResponse(String response) throws IOException, JSONException {
        JSONObject res = new JSONObject(response);
        // errno arrives as a string and is parsed; any non-zero value is a failure, and nothing is
        // written.
        int ret = Integer.parseInt(res.getString("errno"));
        if (ret != 0) {
            Logger.info("http", "Get All City code failed");
            reportResult(false, "Get All City code failed");
        } else {
            if (res.isNull("data")) {
                Logger.info("http", "data is null");
                reportResult(false, "data is null");
                return;
            }
            // names() lists the keys of the data object and is null for an empty object. An empty
            // table therefore skips the file write but still saves the version and reports
            // success.
            JSONArray array = res.getJSONObject("data").names();
            if (array != null && array.length() > 0) {
                // Opening without append truncates any earlier copy, so the file holds only the
                // latest table; close runs in finally even if the write throws.
                File f = new File(context.getFilesDir() + "/" + "all_city_code.dat");
                FileOutputStream fis = new FileOutputStream(f);
                try {
                    fis.write(res.getJSONObject("data").toString().getBytes());
                } finally {
                    fis.close();
                }
            }

            // The version is saved only after the write returns, so a failed write throws
            // IOException and leaves the old version stored. A missing version key throws after
            // the file is already replaced.
            String version = res.getString("version");
            AppPrefs.getInstance().putString("all_citycode_version", version);

            reportResult(true, "");
        }
    }

    @Override
    protected boolean handleError(Exception e) {
        // A null exception is reported with an empty message.
        reportResult(false, e == null ? "" : e.getMessage());
        return true;
    }

    private void reportResult(boolean success, String msg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putString("message", msg);

        // Listeners tell these results apart by signal id 10020 and the sender class name; the
        // bundle keys are success and message.
        this.sendSignal(SignalFactory.create(10020, this.getClass()
                .getName(), bundle));
    }
}
