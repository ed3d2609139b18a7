package com.ixvarel.App.pushNotification

import android.content.Context
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal

/**
 * Custom notification extender service for handling remote OneSignal notifications.
 *
 * This service is responsible for intercepting incoming OneSignal notifications,
 * processing any associated data (such as agreement flags), and completing the notification
 * handling process.
 *
 */


/**
 * The OneSignalNotificationExtenderService class is a custom implementation of the
 * OneSignal.OSRemoteNotificationReceivedHandler interface,
 * used to handle remote notifications received by OneSignal in the app.
 */
class OneSignalNotificationExtenderService : OneSignal.OSRemoteNotificationReceivedHandler {
    /**
     * The Flutter shared_preferences plugin reads this file on Android and expects keys prefixed
     * with "flutter.".
     */
    private val prefsName = "FlutterSharedPreferences"

    // Executed when a remote notification is received
    override fun remoteNotificationReceived(
        context: Context,
        notificationReceivedEvent: OSNotificationReceivedEvent
    ) {
        // Get SharedPreferences instance to store data
        val sp = context.getSharedPreferences(
            prefsName, Context.MODE_PRIVATE
        )

        // Use PushNotificationHandlers to check the notification
        // and store flags if necessary
        PushNotificationHandlers.saveAgreementFlag(notificationReceivedEvent.notification, sp)

        // Finish processing the notification
        notificationReceivedEvent.complete(notificationReceivedEvent.notification)
    }
}
