package com.velberia.airpurifier.activity;

import android.widget.Toast;

/**
 * Runnable that shows a long toast saying the exchange failed.
 */
class ShowExchangeFailedToast implements Runnable {
    ShowExchangeFailedToast(ActivityBonusOfMine activityBonusOfMine) {
        this.activity = activityBonusOfMine;
    }

    final ActivityBonusOfMine activity;

    public void run() {
        Toast.makeText(activity.mContext, "兑换失败", Toast.LENGTH_LONG).show();
    }

}
