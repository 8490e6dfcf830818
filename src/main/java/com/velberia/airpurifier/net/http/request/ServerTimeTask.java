/*
 * Asks the management server for its current time on behalf of the user given by uid and sid. The
 * JSON body is encrypted, and the reply is decrypted and logged. When ret is 0 its data string
 * goes to onSuccess. Any other ret passes that code and the decrypted reply to onError, and
 * exceptions arrive there through handleError as -1.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;

import com.velberia.airpurifier.api.device.ManageRequestTask;
import com.cm.base.log.Logger;
import com.xxx.framework.http.HttpCallback;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get Server Time
 *
 */
public class ServerTimeTask extends ManageRequestTask
{

    public ServerTimeTask(Context context,String uid, String sid, HttpCallback callback)
    {
        super(context);
        this.uid=uid;
        this.sid=sid;
        this.callback = callback;
    }

    private String uid;
    private String sid;

    @Override
    protected String getUrl()
    {
        // The route is appended to the URL from ManageRequestTask.
        return super.getUrl() + "r=coupon/getServerTime";
    }

    @Override
    protected String getRequestData() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("sid", sid);

        // The plaintext is the JSON object with uid and sid; decryptBase64 in onResponse reverses
        // the same scheme on the reply.
        return CryptoUtil.encryptToBase64(jsonObject.toString());
    }

    @Override
    protected void onResponse(String response) throws JSONException
    {
        String decrypted = CryptoUtil.decryptBase64(response);
        Logger.debug("TaskGetServerTime", decrypted);
        JSONObject jsonObject = new JSONObject(decrypted);
        int ret = jsonObject.getInt("ret");
        if (ret == 0)
        {
            // data is passed on as text without parsing, so its format is left to the callback.
            String serverTime = jsonObject.getString("data");
            Logger.debug("TaskGetServerTime", serverTime);
             if (callback != null)
            {
                callback.onSuccess(serverTime);
            }
        }
        else
        {
            if (callback != null)
            {
                callback.onError(ret, decrypted);
            }

        }
    }

    @Override
    protected boolean handleError(Exception e)
    {
        if (callback != null)
        {
            // Each result path checks for a null callback, so with none every outcome is a no-op.
            callback.onError(-1, e.getMessage());
        }
        return true;
    }


    private HttpCallback callback;
}
