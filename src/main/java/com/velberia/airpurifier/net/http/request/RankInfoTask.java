/*
 * Requests ranking and air-quality statistics for all devices of a user and returns the data field
 * as text through the callback. getRequestData builds an encrypted JSON body holding only uid and
 * refuses an empty uid. onResponse decrypts and parses the reply: ret 0 yields the data string, or
 * null when data is absent. Any other ret, and any exception reaching handleError, goes through
 * reportFailure with error code 0 and 1 respectively. The sample data shows one entry per device,
 * keyed by did, with an optional rank_info object.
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

/**
 * Sends a POST to the base URL from ServerUrl and keeps its own copy of the rethrow helper.
 */
public class RankInfoTask extends HttpTask {

    /**
     * The callback is used without a null check in onResponse and reportFailure, so it must not be
     * null. uid is checked only when the body is built.
     */
    public RankInfoTask(Context context,String uid,HttpCallback callback){
        super(context);
        this.uid = uid;
        this.callback = callback;
    }
    /**
     * json例子
     [
     {
     "did": "C8:93:46:49:6E:89",
     "rank_info": {
     "indoor_avg_pm25": 1,
     "total_filter_mg": 15244,
     "outdoor_avg_pm25": 9,
     "rank": 1,
     "rank_level": 1,
     "rank_percent": 100,
     "rank_place": "全国",
     "stat_time_length": 4,
     "equal_city": "新西兰",
     "equal_pm25": 5,
     "filter_percent": "0",
     "indoor_pm25_list": [
     {
     "pm25": "1",
     "tm": "1435785421"
     },
     {
     "pm25": "1",
     "tm": "1435787245"
     },
     {
     "pm25": "1",
     "tm": "1435789070"
     },
     {
     "pm25": "1",
     "tm": "1435790894"
     },
     {
     "pm25": "1",
     "tm": "1435792718"
     },
     {
     "pm25": "1",
     "tm": "1435796367"
     },
     {
     "pm25": "1",
     "tm": "1435798192"
     }
     ]
     }
     },

     {
     "did": "C8:93:46:49:54:E7"
     },

     {
     "did": "C8:93:46:49:6E:89", // 重复了
     "rank_info": {
     "indoor_avg_pm25": 1,
     "total_filter_mg": 15244,
     "outdoor_avg_pm25": 9,
     "rank": 1,
     "rank_level": 1,
     "rank_percent": 100,
     "rank_place": "全国",
     "stat_time_length": 4,
     "equal_city": "新西兰",
     "equal_pm25": 5,
     "filter_percent": "0",
     "indoor_pm25_list": [
     {
     "pm25": "1",
     "tm": "1435785421"
     },
     {
     "pm25": "1",
     "tm": "1435787245"
     },
     {
     "pm25": "1",
     "tm": "1435789070"
     },
     {
     "pm25": "1",
     "tm": "1435790894"
     },
     {
     "pm25": "1",
     "tm": "1435792718"
     },
     {
     "pm25": "1",
     "tm": "1435796367"
     },
     {
     "pm25": "1",
     "tm": "1435798192"
     }
     ]
     }
     }
     ]

     */


    private final String sampleJson = "[\n" +
            "        {\n" +
            "            \"did\": \"C8:93:46:49:6E:89\",\n" +
            "            \"rank_info\": {\n" +
            "                \"indoor_avg_pm25\": 1,\n" +
            "                \"total_filter_mg\": 15244,\n" +
            "                \"outdoor_avg_pm25\": 9,\n" +
            "                \"rank\": 1,\n" +
            "                \"rank_level\": 1,\n" +
            "                \"rank_percent\": 100,\n" +
            "                \"rank_place\": \"全国\",\n" +
            "                \"stat_time_length\": 4,\n" +
            "                \"equal_city\": \"新西兰\",\n" +
            "                \"equal_pm25\": 5,\n" +
            "                \"filter_percent\": \"0\",\n" +
            "                \"indoor_pm25_list\": [\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435785421\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435787245\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435789070\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435790894\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435792718\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435796367\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435798192\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            }\n" +
            "        },\n" +
            "        {\n" +
            "            \"did\": \"C8:93:46:49:54:E7\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"did\": \"C8:93:46:49:6E:89\",\n" +
            "            \"rank_info\": {\n" +
            "                \"indoor_avg_pm25\": 1,\n" +
            "                \"total_filter_mg\": 15244,\n" +
            "                \"outdoor_avg_pm25\": 9,\n" +
            "                \"rank\": 1,\n" +
            "                \"rank_level\": 1,\n" +
            "                \"rank_percent\": 100,\n" +
            "                \"rank_place\": \"全国\",\n" +
            "                \"stat_time_length\": 4,\n" +
            "                \"equal_city\": \"新西兰\",\n" +
            "                \"equal_pm25\": 5,\n" +
            "                \"filter_percent\": \"0\",\n" +
            "                \"indoor_pm25_list\": [\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435785421\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435787245\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435789070\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435790894\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435792718\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435796367\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"pm25\": \"1\",\n" +
            "                        \"tm\": \"1435798192\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            }\n" +
            "        }\n" +
            "    ]\n";
    /**
     * The only request field; an empty value stops getRequestData.
     */
    private String uid;

    @Override
    protected String getUrl() {
        // The route is added as the query parameter r directly after the base URL.
        return ServerUrl.getBaseUrl() + "r=sleepModel/getAfterSleepDataAll";
    }
    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
    @Override
    protected String getRequestData() {
        try {
            JSONObject jsonRoot = new JSONObject();

            // TextUtils.isEmpty treats null and "" alike, so both abort with the message "uid is
            // null".
            if(TextUtils.isEmpty(uid)) {
                throw new Exception("uid is null");
            }
            jsonRoot.put("uid", uid);

            String data = jsonRoot.toString();
            // For uid "42" the text encrypted is {"uid":"42"}, and the result is Base64 text.
            return CryptoUtil.encryptToBase64(data);
        } catch (Throwable throwable) {
            // The checked Exception from the uid test and any JSONException from put leave here
            // unchanged, not wrapped in another exception.
            throw rethrow(throwable);
        }
    }

    @Override
    protected void onResponse(String response) throws JSONException{
        String decrypted = CryptoUtil.decryptBase64(response);
        JSONObject jsonObject = new JSONObject(decrypted);

        // getInt throws JSONException if ret is missing or not a number, so such a reply leaves
        // onResponse without reaching the callback here.
        int ret = jsonObject.getInt("ret");
        if (ret == 0) {
            // isNull is true both for a missing key and for an explicit JSON null, so both count
            // as ret 0 with no data.
            if (!jsonObject.isNull("data")) {
                //数据完整正常
                Logger.debug("rank","dev_rank TaskGetRankInfo success \n" + decrypted);
                // data is delivered as JSON text. As in the sample, an entry may lack rank_info
                // and a did may appear twice, so a parser of this text must allow both.
                callback.onSuccess(jsonObject.getString("data"));
            } else {
                Logger.warn("rank","dev_rank TaskGetRankInfo 无有效数据 content: " + decrypted);
                // A reply with no data still counts as success; onSuccess receives null and must
                // handle it.
                callback.onSuccess(null);
            }
        } else {
            Logger.warn("rank","dev_rank TaskGetRankInfo请求失败 content: " + decrypted);
            // Code 0 marks a reply the server rejected, and the whole decrypted text goes along as
            // the message.
            reportFailure(0, decrypted);
        }
    }


    @Override
    protected boolean handleError(Exception e) {
        // Code 1 marks a caught exception; its message may be null.
        reportFailure(1, e.getMessage());
        return true;
    }

    private void reportFailure(int errorNo, String message) {
        Logger.info("rank","TaskGetSleepRemind onFailed message: %s", message);
        // Both failure paths end here, so each failure is logged once before the callback runs.
        callback.onError(errorNo, message);
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Erasure makes this cast a no-op, so the original throwable is thrown as is.
        throw (T) throwable;
    }

    /**
     * Set once in the constructor and shared by the success and failure paths.
     */
    private HttpCallback callback;

}
