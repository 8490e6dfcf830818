/*
 * Posts the user's uid, encrypted, to the filter-percent route and returns the decrypted data
 * field through the callback. onResponse has three cases: ret 0 with data gives the data string,
 * ret 0 without data gives null, and any other ret goes to reportFailure with code 0. Exceptions
 * reach handleError and are reported with code 1, so errorNo separates server refusals from thrown
 * errors.
 */
package com.velberia.airpurifier.net.http.request;

import android.content.Context;

import com.velberia.airpurifier.api.ServerUrl;
import com.cm.base.log.Logger;
import com.xxx.framework.http.HttpCallback;
import com.xxx.framework.http.HttpMethod;
import com.xxx.framework.http.HttpTask;
import com.xxx.framework.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterPercentTask extends HttpTask   {

    /**
     * json例子
     * [
     {
     "did": "C8:93:46:4A:DC:8C",
     "filter_percent": 8,
     "clean_flag": 2
     },

     {
     "did": "C8:93:46:4A:DC:8C",
     "filter_percent": 56,
     "clean_flag": 2
     }

     ]
     */

    private final String sampleJson = "[{\"did\":\"C8:93:46:4A:DC:8C\",\"filter_percent\":8,\"clean_flag\":2},{\"did\":\"C8:93:46:4A:DC:8C\",\"filter_percent\":56,\"clean_flag\":2}]";

    /**
     * callback must be non-null: onResponse and reportFailure call it directly.
     */
    public FilterPercentTask(Context context,String uid,HttpCallback callback){
        super(context);
        this.uid=uid;
        this.callback = callback;
    }

    private String uid;

    @Override
    protected String getUrl() {
        return ServerUrl.getBaseUrl() + "r=dev/getFilterPercent";
    }
    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
    @Override
    protected String getRequestData() throws JSONException {
        JSONObject jsonRoot = new JSONObject();
        jsonRoot.put("uid", uid);
        // For uid "42" the text encrypted is {"uid":"42"}.
        return CryptoUtil.encryptToBase64(jsonRoot.toString());
    }


    @Override
    protected void onResponse(String response) throws JSONException{
        String decrypted = CryptoUtil.decryptBase64(response);
        JSONObject jsonObject = new JSONObject(decrypted);

        int ret = jsonObject.getInt("ret");
        if (ret == 0) {
            // isNull is true for a missing key and for an explicit JSON null alike.
            if (!jsonObject.isNull("data")) {
                //数据完整正常
                Logger.info("filter","dev_rank TaskGetFilterInfo success \n%s",decrypted);
                // A JSON array in data reaches onSuccess as its JSON text, for the caller to
                // parse.
                callback.onSuccess(jsonObject.getString("data"));
            } else {
                Logger.warn("filter","dev_rank TaskGetFilterInfo 无有效数据 content: %s",decrypted);
                // Null data still counts as success, so onSuccess receivers must accept null.
                callback.onSuccess(null);
            }
        } else {
            Logger.warn("filter","filter TaskGetFilterInfo 请求失败 content: %s",decrypted);
            reportFailure(0, decrypted);
        }
    }


    @Override
    protected boolean handleError(Exception e) {
        reportFailure(1, e.getMessage());
        return true;
    }

    private void reportFailure(int errorNo, String message) {
        Logger.info("filter","TaskGetSleepRemind onFailed message: %s",message);
        callback.onError(errorNo, message);
    }

    private HttpCallback callback;


}
