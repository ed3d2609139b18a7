/*
 * Builds a high-importance notification from a chat push, using the sender as the title and the
 * message as the text. On Android O and later it first makes sure its channel exists. Every
 * notification uses one fixed ID, so show replaces the one on screen and dismiss removes it.
 */
package com.hms.zendesk_flutter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import zendesk.chat.PushData;

/**
 * Posts the chat's push notification on its own channel, and cancels it; one notification at a
 * time, so a newer chat message replaces the one shown.
 */
public final class NotificationHelper {
    public static final NotificationHelper notifier = new NotificationHelper();

    static final String CHANNEL_ID = "zendesk_chat";
    static final int NOTIFICATION_ID = 1001;

    public void show(PushData pushData, NotificationManager notificationManager, Context context) {
        // Notification channels exist only from API 26 (O). On older versions NotificationCompat
        // ignores the channel ID passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_HIGH));
        }
        // Reusing NOTIFICATION_ID replaces any chat notification already shown. setAutoCancel
        // removes the notification when the user taps it.
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(pushData.getAuthor())
                .setContentText(pushData.getMessage())
                .setAutoCancel(true)
                .build());
    }

    public void dismiss(NotificationManager notificationManager) {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
