package com.velberia.airpurifier.util;

import android.app.NotificationManager;

// 消息提示
@Deprecated
public class NotificationHelper {
    private static NotificationManager notificationManager;

    /**
     * The body is empty, so calling this shows nothing and never throws.
     */
    public static void showNotification(String title, String message) {
    }
}
