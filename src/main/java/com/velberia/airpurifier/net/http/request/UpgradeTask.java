/*
 * Checks for an app update by sending the current version, channel, system type, OS version and
 * mobile type to the upgrade server, then broadcasts the answer as signal 10009. getUrl and
 * getRequestData both branch on getMethod. With GET the parameters form the URL query; with POST
 * they form a JSON body. onResponse puts ret, the manual flag, the update fields or the error
 * text, and the raw reply into one Bundle.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.http.SignalFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class UpgradeTask extends HttpTask {
    private final String currentVersion;
    private final String systemVersion;
    private final String systemType;
    private final int channel;
    /**
     * Copied into the result bundle under the key manual.
     */
    private final boolean manual;
    private final String mobileType;

    public UpgradeTask(Context context, String currentVersion, int channel, String systemType, String mobileType,
            boolean manual) {
        super(context);

        this.currentVersion = currentVersion;
        this.channel = channel;
        this.systemType = systemType;
        // Read once here from the running OS rather than supplied by the caller.
        this.systemVersion = Build.VERSION.RELEASE;
        this.mobileType = mobileType;
        this.manual = manual;
    }

    @Override
    protected String getUrl() throws JSONException {
        // getMethod returns GET, so the URL carries the query built by getRequestData. Changing
        // getMethod to POST switches both methods to the JSON form together.
        if (getMethod() == HttpMethod.GET) {
            StringBuilder sb = new StringBuilder("http://ap.updates.example/upgrade/index.php?");

            sb.append(getRequestData());

            return sb.toString();
        } else {
            return "http://ap.updates.example/upgrade/index.php";
        }
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getRequestData() throws JSONException {
        if (getMethod() == HttpMethod.POST) {
            JSONObject json = new JSONObject();

            json.put("current_version", currentVersion);
            json.put("channel", channel);
            json.put("system_type", systemType);
            json.put("system_version", systemVersion);
            json.put("mobile_type", mobileType);

            return json.toString();
        } else {
            // Values are Uri-encoded, so a version of "1.2 beta" becomes 1.2%20beta. Locale.US
            // keeps the channel digits ASCII, so channel 3 gives channel=3.
            return String.format(Locale.US, "current_version=%s&channel=%d&system_type=%s&system_version=%s&mobile_type=%s",
                    Uri.encode(currentVersion), Integer.valueOf(channel), Uri.encode(systemType),
                    Uri.encode(systemVersion), Uri.encode(mobileType));
        }
    }

    @Override
    protected void onResponse(String response) throws JSONException {
        Bundle bundle = new Bundle();

        JSONObject res = new JSONObject(response);
        int ret = res.getInt("ret");

        bundle.putBoolean("manual", manual);
        bundle.putInt("ret", ret);
        // ret 0 requires data with type, url, md5, version and desc; a missing key throws
        // JSONException before the signal is sent.
        if (ret == 0) {
            JSONObject data = res.getJSONObject("data");

            bundle.putInt("type", data.getInt("type"));
            bundle.putString("url", data.getString("url"));
            bundle.putString("md5", data.getString("md5"));
            bundle.putString("version", data.getString("version"));
            bundle.putString("desc", data.getString("desc"));
        } else {
            // Other ret values expect a msg object holding an error string.
            JSONObject error = res.getJSONObject("msg");

            bundle.putString("error", error.getString("error"));
        }
        // The raw reply is added in both branches, so listeners can read fields not copied above.
        bundle.putString("result", response);

        sendSignal(SignalFactory.create(10009, this.getClass().getName(), bundle));
    }

    /**
     * No signal is sent from here, so signal 10009 follows only a reply that parsed.
     */
    @Override
    protected boolean handleError(Exception e) {
        // Not handled here: the failure signal lets the login screen offer its retry.
        return false;
    }
}
