/*
 * Starts PushService on two system events: a connectivity change that leaves an available,
 * connected network, and the user unlocking the screen. Each start carries an INTENT_SOURCE label
 * and an INTENT_TYPE bit mask that PushService reads.
 */
package com.velberia.airpurifier.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cm.base.log.Logger;

import java.util.Calendar;

public class PushReceiver extends BroadcastReceiver implements PushSchedule {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if ((info != null) && info.isAvailable() && info.isConnected()) {
                startPushOnNetworkConnected(context);
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            startPushOnUserPresent(context);
        }
    }

    private void startPushOnNetworkConnected(Context context) {
        Intent pushService = new Intent(context, PushService.class);
        pushService.putExtra("INTENT_SOURCE", "NotificationReceiver_NetworkConnected");
        // 104 is 0x40 | 0x20 | 0x08, which asks PushService to check the filter, sleep-report and
        // rank fetches; each still applies its own hour window there.
        pushService.putExtra("INTENT_TYPE", 104);
        context.startService(pushService);

    }

    private void startPushOnUserPresent(Context context) {
        Intent pushService = new Intent(context, PushService.class);
        pushService.putExtra("INTENT_SOURCE", "NotificationReceiver_UserPresent");
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        String rankJson = PushPreferences.getInstance().getRankMessage();
        Logger.debug("PushReceiver", "用户解锁" + " isEmpty" + TextUtils.isEmpty(rankJson));
        // The service is started only between 07:00 and 11:59, and only if a rank message was
        // saved earlier; otherwise nothing happens beyond the log above.
        if (!(currentHour >= 7 && currentHour < 12)) {
            return;
        }
        if (TextUtils.isEmpty(rankJson)) {
            return;
        }

        // Type 16 (0x10) tells PushService to show the saved rank message and then clear it.
        pushService.putExtra("INTENT_TYPE", 16);
        Logger.debug("PushReceiver", "startService");
        context.startService(pushService);
    }
}
