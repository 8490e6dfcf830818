package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velberia.airpurifier.stats.LbapReporter;

/**
 * Hears the system dialogs closing while the filter-change screen is resumed; when the reason is
 * the home key, the visit is reported as left (operation 4) with the screen's shared figures.
 */
class CloseDialogReceiver extends BroadcastReceiver {
    final FilterChangeActivity activity;

    CloseDialogReceiver(FilterChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason")) && activity.device != null) {
            LbapReporter.reportChangeFilter(0, 0, 4, FilterChangeActivity.openTimestamp,
                    activity.device.getMac(), 0, FilterChangeActivity.filterRemaining,
                    FilterChangeActivity.filterLifeDays);
        }
    }
}
