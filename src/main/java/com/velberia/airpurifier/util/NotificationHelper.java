/*
 * Posts a basic notification built with NotificationCompat, using the application context held by
 * AppHolder.
 */
package com.velberia.airpurifier.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.galbemex.R;
import com.galbemex.app.AppHolder;

// 消息提示
@Deprecated
public class NotificationHelper {
    private static NotificationManager notificationManager;

    /**
     * Shows a plain notification with the title and message; each new one replaces the last.
     */
    public static void showNotification(String title, String message) {
        Context context = AppHolder.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // R.string.app_name serves as the notification id, so the id is the same on every call;
        // setAutoCancel dismisses the notification when it is tapped.
        manager.notify(R.string.app_name, new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(title)
                .setContentText(message).getNotification());
    }
}
