/*
 * Fetches coupon information of one type for the user identified by uid and sid from the
 * management server. The body is an encrypted JSON object, and the reply is decrypted and logged.
 * When ret is 0 the data string goes to onSuccess; any other ret, or an exception through
 * handleError, reaches onError.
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
 * 获取优惠券
 */
public class CouponTask extends ManageRequestTask
{

    public CouponTask(Context context, String uid, String sid, int couponType,HttpCallback callback)
    {
        super(context);
        this.uid = uid;
        this.sid = sid;
        this.callback = callback;
        // Kept as an int so it is sent as a JSON number.
        this.couponType = couponType;
    }

    private String uid;
    private String sid;
    private int couponType;

    @Override
    protected String getUrl()
    {
        return super.getUrl() + "r=coupon/GetCoupon";
    }

    @Override
    protected boolean handleError(Exception e)
    {
        if (callback != null)
        {
            callback.onError(-1, e.getMessage());
        }
        return true;
    }

    @Override
    protected String getRequestData() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("sid", sid);
        // A couponType of 2 is put as the number 2, not the string "2".
        jsonObject.put("type", couponType);
        return CryptoUtil.encryptToBase64(jsonObject.toString());
    }

    @Override
    protected void onResponse(String response) throws JSONException
    {
        String decrypted = CryptoUtil.decryptBase64(response);
        Logger.debug("TaskGetCoupon", decrypted);
        JSONObject jsonObject = new JSONObject(decrypted);
        int ret = jsonObject.getInt("ret");
        if (ret == 0)
        {
            // getString returns any non-null data value as text, so a JSON object in data reaches
            // the callback as its JSON text.
            String couponInfo = jsonObject.getString("data");
            Logger.debug("TaskGetCoupon", couponInfo);
            if (callback != null)
            {
                callback.onSuccess(couponInfo);
            }
        }
        else
        {
            if (callback != null)
            {
                // The server's ret and the decrypted reply are passed here, while handleError
                // passes -1 with the exception message. A null callback drops either result.
                callback.onError(ret, decrypted);
            }
        }
    }

    private HttpCallback callback;
}
