/*
 * Turns a click on a push notification into the matching screen. The notification type picks
 * either a command number sent to the login activity or the ranking screen. Every click with the
 * expected action is then reported with its type. The broadcast's context is kept in a field, and
 * the start helpers rely on it being set first.
 */
package com.velberia.airpurifier.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.activity.ActivityNoAccountLogin;
import com.velberia.airpurifier.activity.ActivityRanking;
import com.velberia.airpurifier.stats.LbapReporter;

/**
 * Receives clicks on push notifications (system broadcasts to the manifest receiver, or the float
 * window's local one), opens the screen for each notification type and reports the click.
 */
public class NotificationClickReceiver extends BroadcastReceiver implements PushSchedule {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        // pm and contentId stay 0 except for types 6 and 7, and those zeros are what gets reported
        // for other types; pm becomes -1 if a 6/7 intent lacks it.
        int type, contentId = 0, pm = 0;
        if ("com.galbemex.action.notification.click".equals(action)) {
            type = intent.getIntExtra("INTENT_NOTIFICATION_TYPE", -1);
            switch (type) {
                case 6:
                case 7:
                    pm = intent.getIntExtra("INTENT_PM", -1);
                    contentId = intent.getIntExtra("INTENT_CONTENT_ID", 0);
                    startCommandOneActivity();
                    PushPreferences.getInstance().recordSleepRemindPoorUnclick(true);
                    break;
                case 11:
                    startCommandFourActivity(intent.getExtras());

                    break;

                case 9:
                    startCommandTwoActivity();
                    break;

                case 8:
                    startCommandThreeActivity(intent.getExtras());
                    break;

                case 5:
                    startRankingActivity(intent.getExtras());
                    break;
                default:
                    // Unknown or missing types (a missing type reads as -1) open nothing but are
                    // still reported below.
                    Logger.warn("NotificationClickReceiver ", "type不正确: " + type);
                    break;
            }
            LbapReporter.reportNotificationCounts("cl", type, pm, contentId);
        }
    }

    private Intent createIntent(Bundle bundle) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver's context, not
        // an activity. The bundle is copied after the timestamp, so a bundle key of that name
        // would replace it.
        Intent i = new Intent(context, ActivityNoAccountLogin.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("open_power_off_timestamp",
                System.currentTimeMillis());
        if (bundle != null) {
            i.putExtras(bundle);
        }
        return i;
    }

    private void startCommandOneActivity() {
        Intent i = createIntent(null);
        i.putExtra("INTENT_TYPE_COMMAND", 1);
        context.startActivity(i);

    }

    private void startCommandThreeActivity(Bundle bundle) {
        Intent i = createIntent(bundle);
        // The command number is put after createIntent copies the bundle, so it overrides any
        // INTENT_TYPE_COMMAND the notification carried.
        i.putExtra("INTENT_TYPE_COMMAND", 3);
        context.startActivity(i);
    }

    private void startCommandTwoActivity() {
        Intent i = createIntent(null);
        i.putExtra("INTENT_TYPE_COMMAND", 2);
        context.startActivity(i);
    }

    private void startCommandFourActivity(Bundle bundle) {
        Intent i = createIntent(bundle);
        i.putExtra("INTENT_TYPE_COMMAND", 4);
        context.startActivity(i);
    }

    private void startRankingActivity(Bundle bundle) {
        Intent i = new Intent(context, ActivityRanking.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras are copied before the page source is set, so page source 1 wins over any value in
        // the bundle.
        i.putExtras(bundle);
        i.putExtra("intent_flag_pagesource", 1);
        context.startActivity(i);
    }
}
