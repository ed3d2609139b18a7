/*
 * Tells a push posted on OneSignal's channels apart from others by looking only at the channel id
 * of its notification part.
 */
package unnamed

import com.google.firebase.messaging.RemoteMessage

/**
 * A notification with no channel id also gives false.
 */
object OneSignalPushChecker {
    /**
     * OneSignal posts its notifications on its own channels, whose ids start with "OS_"; a message
     * without a notification part is never OneSignal's.
     */
    fun isOneSignalPayload(notification: RemoteMessage.Notification?): Boolean =
        notification?.channelId?.startsWith("OS_") ?: false
}
