/*
 * Handles the server-time reply in the open-app scoring flow by formatting server_time with
 * CouponManager.formatDate and comparing it with the last open-app date in AppPrefs. A missing or
 * different stored date starts a recordOpenApp insert, and its TimeSyncListener reports the
 * outcome. A matching date, a parse failure or an HTTP error reports OPEN_APPLICATION with 0
 * directly.
 */
package com.velberia.airpurifier.stats;

import android.text.TextUtils;

import org.json.JSONObject;

import com.galbemex.device.AppPrefs;
import com.cm.base.log.Logger;
import com.velberia.airpurifier.score.ScoreCategory;
import com.xxx.framework.http.HttpCallback;

class ServerTimeCallback implements HttpCallback {
    final CouponManager couponManager;
    final StatusCallback callback;

    ServerTimeCallback(CouponManager couponManager, StatusCallback callback) {
        this.couponManager = couponManager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object != null) {
                // The server sends seconds; optLong gives 0 when server_time is missing, and 1000
                // s becomes 1,000,000 ms.
                long time = object.optLong("server_time") * 1000;
                String serverTime = couponManager.formatDate(time);
                String storeServerTime = AppPrefs.getInstance().getLastOpenAppDate();

                if (TextUtils.isEmpty(storeServerTime) || !TextUtils.equals(serverTime, storeServerTime)) {
                    couponManager.deviceManager.recordOpenApp(5, new TimeSyncListener(couponManager, callback, serverTime));
                    // Returning here leaves the status report to TimeSyncListener, so this method
                    // does not also report 0.
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error(CouponManager.TAG, "parse server time failed", e);
        }

        if (callback != null) {
            callback.onStatus(ScoreCategory.OPEN_APPLICATION, 0);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        Logger.warn(CouponManager.TAG, "GetServerTime Failed, errorCode: %s; message: %s", errorCode, msg);
        if (callback != null) {
            callback.onStatus(ScoreCategory.OPEN_APPLICATION, 0);
        }
    }
}
