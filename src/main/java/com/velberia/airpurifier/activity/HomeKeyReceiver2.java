/*
 * Reacts only when the "reason" extra equals "homekey": it reports step 4 and unregisters the
 * activity's closeReceiver. Nulling the field keeps a later home press from unregistering it
 * again, which would throw IllegalArgumentException.
 */
package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomeKeyReceiver2 extends BroadcastReceiver {

    final ActivityAddDevice activity;

    HomeKeyReceiver2(ActivityAddDevice a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String key = intent.getStringExtra("reason");
        // The constant is on the left, so a missing extra gives false instead of a
        // NullPointerException.
        if ("homekey".equals(key)) {
            activity.reportStep(4);
            if (activity.closeReceiver != null) {
                activity.unregisterReceiver(activity.closeReceiver);
                activity.closeReceiver = null;
            }
        }
    }
}
