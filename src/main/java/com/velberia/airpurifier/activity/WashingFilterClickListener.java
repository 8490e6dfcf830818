/*
 * Click handler on the detail screen that opens WashingFilterActivity, passing sourceType under
 * "source" and leftDays under "time_left_percent", then tracks action 4 with argument 2.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;

class WashingFilterClickListener implements android.view.View.OnClickListener {
    final ActivityDeviceDetailNew activity;

    WashingFilterClickListener(ActivityDeviceDetailNew detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, com.velberia.airpurifier.activity.WashingFilterActivity.class);
        intent.putExtra("source", activity.sourceType);
        intent.putExtra("time_left_percent", activity.leftDays);
        activity.startActivity(intent);

        // Tracked after startActivity returns, so the event is recorded even though the guide is
        // already launching.
        activity.trackAction(4, 2);
    }
}
