/*
 * Handles the answer to the filter reset request sent by WashFilterDoneFragment. Both outcomes
 * send message 0 to a ResetFilterHandler on the main looper, so hideProgress runs on the UI
 * thread. Success also finishes the activity.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.support.v4.app.FragmentActivity;

import com.cm.base.log.Logger;
import com.xxx.framework.http.HttpCallback;

class ResetFilterCallback implements HttpCallback {
    final WashFilterDoneFragment fragment;
    final FragmentActivity activity;

    public ResetFilterCallback(WashFilterDoneFragment washFilterActivity, FragmentActivity activity) {
        this.fragment = washFilterActivity;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String text) {
        Logger.log("TaskResetFilterCleanInfo", "----TaskResetFilterCleanInfo onSuccess setFilterNeedClean false");
        // Hiding goes through the main looper, while finish is called directly from this callback.
        new ResetFilterHandler(this, activity.getMainLooper()).sendEmptyMessage(0);
        activity.finish();
    }

    @Override
    public void onError(int code, String text) {
        Logger.log("TaskResetFilterCleanInfo", "----TaskResetFilterCleanInfo onFailed code = %d, message = %s", code, text);
        // The spinner and the dimmed window go away on failure too; the done step stays open.
        new ResetFilterHandler(this, activity.getMainLooper()).sendEmptyMessage(0);
    }
}
