/*
 * Handles the broadcasts that PushNotifier2 sets up. Auto-cancel alarms remove the notification,
 * and unlock and wake-up events call back into the owner. Notification, button and clear clicks
 * are reported and may launch the stored action. It keeps its owning PushNotifier2 to reach the
 * notification manager and package-level methods.
 */
package com.velberia.airpurifier.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cm.base.log.Logger;
import com.velberia.airpurifier.stats.LbapReporter;

class PushReceiver2 extends BroadcastReceiver {
    final PushNotifier2 owner;

    PushReceiver2(PushNotifier2 owner) {
        this.owner = owner;
    }

    // Called when received the broadcast from the notification we made after processing the real push message.
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only auto-cancel and click broadcasts carry data; for unlock and wake-up it is null and
        // is not used.
        PushNotificationData data = (PushNotificationData) intent.getParcelableExtra("data");
        Logger.debug(PushNotifier2.TAG, "receive notification process broadcast\n action = %s", action);
        if(!action.equals("notification_processed_action")
        		&& !action.equals("notification_auto_cancel_action") 
        		&& !action.equals(Intent.ACTION_USER_PRESENT) 
        		&& !action.equals("notification_wake_up_action")) {
            return;
        }
        // Auto-cancel timer fired: remove the notification
        if(action.equals("notification_auto_cancel_action")) {
            Logger.debug(PushNotifier2.TAG,"mNotificationManager = %s, data = %s", owner.notificationManager, data);
            // The alarm's PendingIntent holds the data parcelled at scheduling time, so this id is
            // the notification posted then.
            owner.notificationManager.cancel(data.id);
			LbapReporter.reportNotificationSimple("ex", data.reportId, data.reportInfocKey);
            return;
        }

        if(action.equals(Intent.ACTION_USER_PRESENT)) {
			owner.onUserPresent(context);
        } else if(action.equals("notification_wake_up_action")) {
        	owner.checkTimedWakeUps(context);
        } else {
            PushNotificationData.ActionData actionData = null;
            // click_flag decides the report code and which action runs. Clear runs none. Button
            // uses the button action and also removes the notification and collapses the shade. A
            // content click uses data.action, which may have been filled from the button.
            String clickFlag = intent.getStringExtra("click_flag" );
            Logger.debug(PushNotifier2.TAG, "---click_flag = %s", clickFlag);
            if (clickFlag.equals("click_clear")) {
				LbapReporter.reportNotificationSimple("de", data.reportId, data.reportInfocKey);
			} else if (clickFlag.equals("click_button")) {
                actionData = data.button.action;
				Logger.debug(PushNotifier2.TAG, "report click button");
                owner.notificationManager.cancel(data.id);
                PushNotifier2.collapseStatusBar(context);
				LbapReporter.reportNotificationSimple("bc", data.reportId, data.reportInfocKey);
			} else if (clickFlag.equals("click_notification")) {
                actionData = data.action;
				Logger.debug(PushNotifier2.TAG, "report click notification");
				LbapReporter.reportNotificationSimple("cl", data.reportId, data.reportInfocKey);
			}
            // 记录停掉定时器
            owner.cancelAutoCancelTimer(data);

            if(actionData != null) {
                try {
                    Intent intent1 = owner.createActionIntent(context, actionData);
                    if (actionData.actionType == 1) {
                        // Starting an activity from a receiver context needs
                        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also clears the existing task the
                        // activity would join.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Logger.debug(PushNotifier2.TAG, "start activity, intent = %s", intent1);
                        context.startActivity(intent1);
                    } else if (actionData.actionType == 2) {
                        Logger.debug(PushNotifier2.TAG, "send broadcast, intent = %s", intent1);
                        context.sendBroadcast(intent1);
                    }
                } catch (Exception e) {
                    Logger.error(PushNotifier2.TAG, "----process push notification failure!", e);
                }
                Logger.info(PushNotifier2.TAG, "----push notification action successfully");
            }
        }
    }
}
