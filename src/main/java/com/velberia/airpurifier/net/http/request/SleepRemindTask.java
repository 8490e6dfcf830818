/*
 * Posts the user's uid, encrypted, to the power-remind route and returns the decrypted data field
 * through the callback. onResponse first treats an empty body as a failure. It then counts ret 0
 * as success, with or without data, and other ret values as failure code 0. Exceptions go through
 * handleError as code 1. Per the sample, data describes one device with did, out_pm25,
 * filter_percent and on_percent.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.velberia.airpurifier.api.ServerUrl;
import com.cm.base.log.Logger;
import com.xxx.framework.http.HttpCallback;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepRemindTask extends HttpTask {

    /**
     * callback must be non-null: every result path calls it directly.
     */
    public SleepRemindTask(Context context, String uid, HttpCallback callbak){
        super(context);
        this.uid = uid;
        this.callback = callbak;
    }
    /**
     * json例子
     {
     "did": "AE:FB:xxxxx",
     "out_pm25": 42,
     "filter_percent": 80,
     "on_percent":87
     }
     */
    private final String sampleJson = "{\n" +
            "        \"did\": \"AE:FB:xxxxx\",\n" +
            "        \"out_pm25\": 42,\n" +
            "        \"filter_percent\": 80,\n" +
            "        \"on_percent\":87\n" +
            "    }\n" ;
    private String uid;


    @Override
    protected String getUrl() {
        return ServerUrl.getBaseUrl() + "r=sleepModel/powerRemind";
    }
    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }


    @Override
    protected String getRequestData() throws JSONException {
        JSONObject jsonRoot = new JSONObject();

        // uid is not checked here, so an empty uid is still encrypted and sent.
        jsonRoot.put("uid", uid);

        return CryptoUtil.encryptToBase64(jsonRoot.toString());
    }


    @Override
    protected void onResponse(String response) throws JSONException{
        // TextUtils.isEmpty covers both null and "", so decryptBase64 never receives an empty
        // body.
        if(TextUtils.isEmpty(response)) {
            //请求了，但是服务端没有回复
            reportFailure(0, "sleep porcessResponse请求失败 content is null");
        } else {
            String decrypted = CryptoUtil.decryptBase64(response);
            JSONObject jsonObject = new JSONObject(decrypted);

            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                if (!jsonObject.isNull("data")) {
                    // The callback runs before the success log, so an exception thrown in
                    // onSuccess skips the log.
                    callback.onSuccess(jsonObject.getString("data"));
                    //数据完整正常
                    Logger.info("sleep","sleep TaskGetSleepRemind success \n" + decrypted);
                } else {
                    Logger.warn("sleep","sleep TaskGetSleepRemind 无有效数据 content: " + decrypted);
                    // Missing or JSON-null data is still success, and onSuccess gets null.
                    callback.onSuccess(null);
                }
            } else {
                reportFailure(0, decrypted);
            }
        }
    }


    @Override
    protected boolean handleError(Exception e) {
        // Code 1 separates exceptions from the code 0 used for an empty body or a non-zero ret.
        reportFailure(1, e.getMessage());
        return true;
    }

    private void reportFailure(int errorNo, String message) {
        Logger.info("sleep","TaskGetSleepRemind onFailed message: %s", message);
        callback.onError(errorNo, message);
    }

    private HttpCallback callback;
}
