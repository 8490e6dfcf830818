/*
 * Posts uid, sid and a location string to the outdoor PM2.5 route and hands the decrypted data
 * field to the callback. getRequestData refuses an empty uid by throwing, and routes that error
 * and any JSON error out unchanged through rethrow. A ret of 0 gives the data string to onSuccess;
 * other ret values and exceptions go to onError.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.velberia.airpurifier.api.ServerUrl;
import com.xxx.framework.http.HttpCallback;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OutdoorPm25Task extends HttpTask {


    public OutdoorPm25Task(Context context, String location, String uid, String sid, HttpCallback callback){
        super(context);
        this.uid = uid;
        this.sid = sid;
        this.callback = callback;
        this.location = location;
    }

    private String location;
    private String uid;
    private String sid;

    @Override
    protected String getUrl() {
        return ServerUrl.getBaseUrl() + "r=userDev/getOutdoorPm25";
    }
    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
    @Override
    protected String getRequestData() {
        try {
            JSONObject jsonRoot = new JSONObject();
            // TextUtils.isEmpty treats null and "" alike, so both throw before any body is built.
            if(TextUtils.isEmpty(uid)) {
                throw new Exception("uid is null");
            }

            jsonRoot.put("uid", uid);
            jsonRoot.put("sid", sid);
            jsonRoot.put("location", location);

            String data = jsonRoot.toString();

            return CryptoUtil.encryptToBase64(data);
        } catch (Throwable throwable) {
            // Here rethrow's type parameter is inferred as an unchecked type, letting the checked
            // exception leave a method that declares none.
            throw rethrow(throwable);
        }
    }

    @Override
    protected void onResponse(String response) throws JSONException{
        String decrypted = CryptoUtil.decryptBase64(response);
        JSONObject jsonObject = new JSONObject(decrypted);

        int ret = jsonObject.getInt("ret");

        if (ret == 0) {
            callback.onSuccess(jsonObject.getString("data"));
        }
        else {
            // The server's ret is passed with a fixed message, not the reply text.
            callback.onError(ret, "processResponse null");
        }
    }


    @Override
    protected boolean handleError(Exception e) {
        if (callback != null) {
            // Transport and parse errors are reported with -1, which keeps them apart from server
            // ret codes.
            callback.onError(-1, e.getMessage());
        }
        return true;
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast is erased at runtime, so the original throwable propagates with its own type.
        // The RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) throwable;
    }

    private HttpCallback callback;
}
