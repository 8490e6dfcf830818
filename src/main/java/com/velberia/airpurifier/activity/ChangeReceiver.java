package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velberia.airpurifier.stats.LbapReporter;

/**
 * Hears the system dialogs closing while ColatoriumChangeActivity is resumed; the home key is
 * reported as leaving the visit (operation 4) with the visit's shared figures.
 */
class ChangeReceiver extends BroadcastReceiver {
    final ColatoriumChangeActivity activity;

    ChangeReceiver(ColatoriumChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason")) && activity.device != null) {
            LbapReporter.reportChangeFilter(ColatoriumChangeActivity.entranceType, 2, 4,
                    Integer.parseInt(ColatoriumChangeActivity.entranceTime), activity.device.getMac(),
                    activity.device.getPowerState(), String.valueOf(activity.device.getFilterPercent()),
                    ColatoriumChangeActivity.filterCount);
        }
    }
}
