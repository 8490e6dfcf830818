/*
 * Drives point rewards and coupons for the signed-in account: daily checks for app opening and
 * device use, first device binding, coupon listing, and exchanging points for a coupon. Each check
 * first compares a stored yyyy-MM-dd date with today, or the first-bind flag, and answers with
 * status 0 without any request when the reward is already handled. Otherwise it sends a task
 * through AirPurifierService carrying the stored uid and the session id. Point changes go through
 * the single ScoreManager created with the singleton, and results come back through the callbacks
 * each method takes.
 */
package com.velberia.airpurifier.stats;

import android.text.TextUtils;

import com.cm.base.app.AppContext;
import com.cm.base.log.Logger;
import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.model.CloudAccountModel;
import com.velberia.airpurifier.model.CouponItem;
import com.velberia.airpurifier.net.http.request.BootTimeTask;
import com.velberia.airpurifier.net.http.request.CouponTask;
import com.velberia.airpurifier.net.http.request.ServerTimeTask;
import com.velberia.airpurifier.net.http.request.UserCouponTask;
import com.velberia.airpurifier.score.ExchangeCallback;
import com.velberia.airpurifier.score.QueryCallback;
import com.velberia.airpurifier.score.ScoreCategory;
import com.velberia.airpurifier.score.ScoreManager;
import com.velberia.airpurifier.score.ScoreStatus;
import com.velberia.airpurifier.score.UsableScoreCallback;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Points and coupons for one account. The uid (pref accountPassport) is read from prefs on each
 * request, as is the session id.
 */
public class CouponManager
{
    private static CouponManager instance;
    static final String TAG = CouponManager.class.getSimpleName();

    /**
     * Cache of CouponItem objects from the last successful non-empty coupon fetch; it is returned
     * as-is when a later fetch fails.
     */
    List coupons;
    ScoreManager deviceManager;

    private CouponManager()
    {
        coupons = new ArrayList();
        deviceManager = new ScoreManager(AppContext.get());
    }

    public static synchronized CouponManager getInstance()
    {
        if (instance == null)
        {
            synchronized (CouponManager.class)
            {
                if (instance == null)
                {
                    instance = new CouponManager();
                }
            }
        }
        return instance;
    }

    public void checkFirstBind(String did, StatusCallback callback)
    {
        // Once the first bind is recorded in prefs, the callback gets status 0 and nothing is
        // recorded again.
        if (AppPrefs.getInstance().isFirstBindDone())
        {
            if (callback != null)
            {
                callback.onStatus(ScoreCategory.FIRST_BIND_DEVICE, 0);
            }
            return;
        }
        // TimeSyncListener gets a null date here, unlike the device-use path, which passes the
        // server date.
        deviceManager.recordFirstBind(400, did, new TimeSyncListener(this, callback, null));
    }

    public void sendDeviceRequest(UsableScoreCallback callback)
    {
        deviceManager.queryUsableScore(callback);
    }

    public void sendDeviceRequestWithCode(int recentScore, int historyScore, QueryCallback callback)
    {
        deviceManager.queryScores(recentScore, historyScore, callback);
    }

    /**
     * Each request sends both the stored uid (pref accountPassport) and the current session id.
     */
    public void getCoupons(final ListResultCallback callback)
    {
        final String sessionId = CloudAccountModel.getInstance().getSessionId();
        AirPurifierService.onEvent(new UserCouponTask(AppContext.get(), AppPrefs.getInstance().getString("accountPassport", ""), sessionId, new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                int length;
                // Starts as the immutable empty list, so an empty array, or a parse failure before
                // the first item, reports success with no coupons.
                List returnList = Collections.EMPTY_LIST;
                try
                {
                    JSONArray jArray = new JSONArray(result);
                    if (jArray == null)
                    {
                        length = 0;
                    } else
                    {
                        length = jArray.length();
                    }
                    // The cache is replaced only when at least one coupon parsed, so an empty
                    // reply leaves earlier coupons in place.
                    if (length > 0)
                    {
                        returnList = new ArrayList(length);
                        for (int i = 0; i < length; i++)
                        {
                            JSONObject obj = jArray.getJSONObject(i);
                            String code = obj.optString("code");
                            int points = obj.optInt("amount");
                            int status = obj.optInt("status");
                            long time = obj.optLong("used_time", 0L);
                            CouponItem item = new CouponItem(code, points);
                            item.setStatus(ScoreStatus.fromValue(status));
                            // used_time is stored as the expiry and defaults to 0 when absent.
                            item.setExpiry(time);
                            returnList.add(item);
                        }
                        coupons.clear();
                        coupons.addAll(returnList);
                    }
                } catch (JSONException e)
                {
                    Logger.debug(TAG, "parse json string to coupons failed", e);
                }
                // Reports code 0 even after a JSONException; a failure partway through passes the
                // items parsed so far without updating the cache.
                if (callback != null)
                {
                    callback.onResult(0, returnList);
                }
            }

            @Override
            public void onError(int errorCode, String message)
            {
                if (callback != null)
                {
                    // Failure hands back the cached list object itself, not a copy.
                    callback.onResult(-1, coupons);
                }
            }
        }
        ));
    }

    public void exchangePoints(final int score, final DeviceResultCallback callback)
    {
        final String sessionId = CloudAccountModel.getInstance().getSessionId();
        AirPurifierService.onEvent(new CouponTask(AppContext.get(), AppPrefs.getInstance().getString("accountPassport", ""), sessionId, score, new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                String code = null;
                int scoreExchanged = 0;
                int points = 0;

                try
                {
                    JSONObject obj = new JSONObject(result);
                    if (obj != null)
                    {
                        points = obj.optInt("amount");
                        // getInt throws when "points" is missing, which leaves scoreExchanged at
                        // 0, so the check below reports -1.
                        scoreExchanged = obj.getInt("points");
                        code = obj.optString("code");
                    }
                } catch (JSONException e)
                {
                    Logger.debug(TAG, "unSerialize the data failed", e);
                }

                // All three values must be present: amount and points above 0 and a non-empty
                // code. For example, amount 10, points 500 and code "X1" pass, while points 0
                // gives -1 with no item.
                if (points > 0 && scoreExchanged > 0 && !TextUtils.isEmpty(code))
                {
                    final CouponItem item = new CouponItem(code, points);
                    // The item carries the points spent, set from the reply after construction.
                    item.setPoints(scoreExchanged);
                    // The caller hears success only after ScoreManager reports the exchange; a
                    // false result gives -1 with the item still attached.
                    deviceManager.exchangeCoupon(scoreExchanged, new ExchangeCallback()
                    {
                        @Override
                        public void onExchanged(boolean success)
                        {
                            int returnCode;
                            if (success)
                            {
                                returnCode = 0;
                            } else
                            {
                                returnCode = -1;
                            }
                            if (callback != null)
                            {
                                callback.onResult(returnCode, item);
                            }
                        }
                    });
                } else if (callback != null)
                {
                    callback.onResult(-1, null);
                }
            }

            @Override
            public void onError(int errorCode, String message)
            {
                // 交换失败
                if (callback != null)
                {
                    // Passes the HTTP error code through unchanged, with no item.
                    callback.onResult(errorCode, null);
                }
            }
        }));
    }

    public void checkOpenApplicationToday(StatusCallback callback)
    {
        String time = formatDate(System.currentTimeMillis());
        String oldTime = AppPrefs.getInstance().getLastOpenAppDate();
        // Returns early only when a stored date exists and equals today's; an empty or different
        // date sends the server-time request.
        if (!(TextUtils.isEmpty(oldTime) || !TextUtils.equals(time, oldTime)))
        {
            if (callback != null)
            {
                callback.onStatus(ScoreCategory.OPEN_APPLICATION, 0);
            }
            return;
        }

        String sessionId = CloudAccountModel.getInstance().getSessionId();
        // ServerTimeCallback is handed this manager and the callback, and it finishes the check.
        AirPurifierService.onEvent(new ServerTimeTask(AppContext.get(), AppPrefs.getInstance().getString("accountPassport", ""), sessionId, new ServerTimeCallback(this, callback)));
    }


    public void checkUseDeviceToday(StatusCallback callback)
    {
        String time = formatDate(System.currentTimeMillis());
        String oldTime = AppPrefs.getInstance().getUseDeviceDate();
        // Same rule as the app-open check: a stored date equal to today means the reward was
        // already handled.
        if (!TextUtils.isEmpty(oldTime) && TextUtils.equals(time, oldTime))
        {
            if (callback != null)
            {
                callback.onStatus(ScoreCategory.USE_DEVICE, 0);
            }
            return;
        }

        String sessionId = CloudAccountModel.getInstance().getSessionId();

        AirPurifierService.onEvent(new BootTimeTask(AppContext.get(), AppPrefs.getInstance().getString("accountPassport", ""), sessionId, new HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                int sum = 0;
                long time = 0;
                try
                {
                    JSONObject obj = new JSONObject(result);
                    if (obj != null)
                    {
                        time = obj.optLong("server_time");
                        // server_time arrives in seconds and is scaled to milliseconds for
                        // formatDate; if it is absent it stays 0 and formats as the date of time
                        // 0.
                        time *= 1000;
                        JSONArray array = obj.optJSONArray("data");
                        if (array != null)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject data = array.optJSONObject(i);
                                // Boot times of all returned entries are summed in seconds before
                                // they are converted to hours.
                                sum += data.optInt("boot_time");
                            }
                        }
                    }
                } catch (JSONException e)
                {
                    Logger.debug(TAG, "parse TaskGetBootTime's data exception", e);
                }

                // The day is taken from the server clock, not from the device clock used for the
                // early check above.
                final String date = formatDate(time);
                final String oldDate = AppPrefs.getInstance().getUseDeviceDate();
                // The loop runs at most once and acts as an if with a break. For example, a sum of
                // 7300 gives hour 2 and score 4, while a sum of 3000 gives hour 0 and falls
                // through to status 0.
                while (TextUtils.isEmpty(oldDate) || !TextUtils.equals(date, oldDate))
                {
                    int hour = sum / 3600;
                    int score = hour * 2;
                    if (score <= 0)
                    {
                        break;
                    }
                    // Returning here leaves the reply to TimeSyncListener, so the status-0 call
                    // below runs only when no score is due.
                    deviceManager.recordDeviceUse(score, null, hour, new TimeSyncListener(CouponManager.this, callback, date));
                    return;
                }

                // 无需加分
                if (callback != null)
                {
                    callback.onStatus(ScoreCategory.USE_DEVICE, 0);
                }
            }

            @Override
            public void onError(int errorCode, String message)
            {
                Logger.info(TAG, "get boost time of devices failed, errorCode: %s; message: %s", new Object[]
                {
                        Integer.valueOf(errorCode), message
                });
                if (callback != null)
                {
                    // A failed request still answers the caller with status 0, so this path also
                    // replies.
                    callback.onStatus(ScoreCategory.USE_DEVICE, 0);
                }
            }
        }));

    }

    String formatDate(long time)
    {
        Date date = new Date(time);
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared;
        // dates use the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


}
