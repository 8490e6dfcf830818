/*
 * Completes the check that ServerTimeCallback starts. When the score insert succeeds, it stores
 * the server date for the inserted category in AppPrefs; for OPEN_APPLICATION that is the date
 * ServerTimeCallback later compares against. It then forwards the category and code to the
 * StatusCallback.
 */
package com.velberia.airpurifier.stats;

import com.galbemex.device.AppPrefs;
import com.velberia.airpurifier.score.InsertCallback;
import com.velberia.airpurifier.score.ScoreCategory;

class TimeSyncListener implements InsertCallback {
    final CouponManager manager;
    private StatusCallback callback;
    private String serverTime;

    public TimeSyncListener(CouponManager manager, StatusCallback callback, String serverTime) {
        this.manager = manager;
        this.callback = callback;
        this.serverTime = serverTime;
    }

    @Override
    public void onInserted(long id, ScoreCategory category, int code) {
        // A failed insert still reaches the callback below with its category and code.
        if (id == -1) {
            // The insert failed: no date or flag is stored, so the next check grants again.
        } else if (ScoreCategory.USE_DEVICE.equals(category)) {
            AppPrefs.getInstance().setLastUseDeviceDate(serverTime);
        } else if (ScoreCategory.OPEN_APPLICATION.equals(category)) {
            AppPrefs.getInstance().setLastOpenAppDate(serverTime);
        } else if (ScoreCategory.FIRST_BIND_DEVICE.equals(category)) {
            AppPrefs.getInstance().setFirstBindDeviceDone();
        }

        if (callback != null) {
            callback.onStatus(category, code);
        }
    }
}
