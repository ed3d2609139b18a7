/*
 * Receives Firebase push messages and routes them by payload. Zendesk chat messages of type
 * MESSAGE or END are shown as notifications, and handling stops there. Any other message carrying
 * smtPayload is tagged with a source (Netcore, then OneSignal, else none), reported to Flutter,
 * and appended to a JSON array in a fallback file. New tokens go to SmartPush and the chat push
 * provider.
 */
package com.ixvarel.App.pushNotification

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.hms.zendesk_flutter.NotificationHelper
import com.pritanor.android.smartechpush.SmartPush
import io.flutter.util.PathUtils
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import unnamed.NotificationReceivedChannel
import unnamed.NotificationSource
import unnamed.OneSignalPushChecker
import zendesk.chat.Chat
import zendesk.chat.PushData

class AppMessagingService : FirebaseMessagingService() {
    companion object {
        private val handlersClassName = PushNotificationHandlers::class.java.name
    }

    /**
     * Resolved through Koin on the first read of value, which happens only for smtPayload
     * messages.
     */
    private val notificationHandlerLazy: Lazy<NotificationReceivedChannel> =
        inject<NotificationReceivedChannel>()

    private val gson = Gson()

    private fun resolveNotificationSource(remoteMessage: RemoteMessage): NotificationSource? {
        // SmartPush gets the data map's string form, and a true result returns Netcore without
        // running the OneSignal check.
        val isPushNotificationHandledByNetcore =
            SmartPush.getInstance(WeakReference(this.applicationContext))
                .handlePushNotification(remoteMessage.data.toString())

        Log.d(
            "AppMessagingService", "isPushNotificationHandledByNetcore: $isPushNotificationHandledByNetcore"
        )
        if (isPushNotificationHandledByNetcore) {
            return NotificationSource.Netcore
        }

        val isOneSignalPushNotification =
            OneSignalPushChecker.isOneSignalPayload(remoteMessage.notification)

        Log.d(
            "AppMessagingService", "isOneSignalPushNotification: $isOneSignalPushNotification"
        )
        if (isOneSignalPushNotification) {
            return NotificationSource.OneSignal
        }

        // Null means neither check claimed the message, so the emitted bitmask contains only
        // Firebase.
        return null
    }

    /**
     * Shows Zendesk chat notifications and stores Smartech payloads in a fallback file.
     *
     * @param remoteMessage Object containing the message payload.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // A missing data key, or a type without zd, gives false, so Gson parsing is skipped.
        val hasDataToParse = remoteMessage.data["data"]?.let {
            val jsonData = JSONObject(it)
            jsonData.optString("type", "").contains("zd")
        } ?: false

        var pushData: PushData? = null

        if (hasDataToParse) {
            pushData = try {
                gson.fromJson(remoteMessage.data["data"], PushData::class.java)
            } catch (e: Exception) {
                Log.e(handlersClassName, "Error parsing PushData", e)
                null
            }
        }

        // Chat PushData of any other type falls through to the smtPayload check instead of being
        // shown.
        if (hasDataToParse && pushData != null &&
            (pushData.type == PushData.Type.MESSAGE || pushData.type == PushData.Type.END)
        ) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            if (notificationManager != null) {
                NotificationHelper.notifier.show(pushData, notificationManager, applicationContext)
            }
            // Returning here means a chat message is never also stored as a Smartech fallback.
            return
        }

        if (remoteMessage.data.containsKey("smtPayload")) {
            val notificationSource = resolveNotificationSource(remoteMessage)

            notificationHandlerLazy.value.emitNotificationReceivedEvent(notificationSource)

            val fallbackPath =
                File(
                    PathUtils.getFilesDir(applicationContext),
                    "smartech_fallback_notification.json"
                )

            // A missing file, unreadable content, or text that is not a JSON array each start a
            // fresh empty array, so earlier entries are dropped in those cases.
            val originalJson: JSONArray = try {
                if (fallbackPath.exists()) {
                    val content = fallbackPath.readText()
                    JSONArray(content)
                } else {
                    JSONArray()
                }
            } catch (e: IOException) {
                Log.e(handlersClassName, "IOException", e)
                JSONArray()
            } catch (e: JSONException) {
                Log.e(handlersClassName, "JSONException", e)
                JSONArray()
            }

            // Each entry keeps only the smtPayload string, for example {"smtPayload": "..."}.
            val payload = JSONObject().apply {
                put("smtPayload", remoteMessage.data["smtPayload"])
            }

            originalJson.put(payload)

            try {
                // The whole array is rewritten on every message, so the file grows by one entry
                // each time.
                fallbackPath.writeText(originalJson.toString())
            } catch (e: IOException) {
                Log.e(handlersClassName, "IOException", e)
            }
        }
    }

    /**
     * Every refreshed token goes to both services; the chat registration is skipped when providers
     * or its push provider is null.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        SmartPush.getInstance(WeakReference(this)).setDevicePushToken(token)
        Chat.INSTANCE.providers()?.pushNotificationsProvider()?.registerPushToken(token)
    }
}
