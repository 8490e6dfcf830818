package com.velberia.airpurifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velberia.airpurifier.stats.LbapReporter;

/**
 * ActivityRanking's close-system-dialogs receiver: leaving the ranking with the home key is one
 * more way out, so it sends the same turn-off report as the back paths.
 */
class ClosePanelReceiver extends BroadcastReceiver {
    final ActivityRanking activity;

    ClosePanelReceiver(ActivityRanking activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            LbapReporter.reportTurnOff(activity.statTimeLength, 0, activity.indoorAvgPm25, activity.outdoorAvgPm25, 0,
                    activity.totalFilterMg, 0, 1, activity.isGoodRank ? 2 : 3, activity.pageSource, 0);
        }
    }
}
