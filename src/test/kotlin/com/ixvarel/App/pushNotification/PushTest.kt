/*
 * Feeds data messages straight into the app's messaging service and checks three outcomes: system
 * notifications, the source bitmask sent to Dart on NotificationReceivedHandlerService, and the
 * Smartech fallback file. One test drives the OneSignal notification extension named in the
 * manifest instead, and another checks that a new token reaches both Smartech and the chat SDK.
 * Each test starts a new activity, so its Dart-side handler records into a fresh list.
 */
package com.ixvarel.App.pushNotification

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.hms.zendesk_flutter.ChatSdkV2ApiChannels
import com.hms.zendesk_flutter.Messages
import com.ixvarel.App.MainActivity
import com.ixvarel.App.dartChannel
import com.ixvarel.App.pigeon
import com.onesignal.OneSignal
import com.onesignal.receivedEvent
import com.pritanor.android.smartechpush.SmartPush
import io.flutter.util.PathUtils
import java.io.File
import java.time.Duration
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zendesk.chat.Chat

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var activity: MainActivity
    private lateinit var service: AppMessagingService
    /**
     * One entry per emitted event, holding the bitmask argument as sent.
     */
    private val sources = mutableListOf<Int?>()

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.dartChannel("NotificationReceivedHandlerService").setMethodCallHandler { call, result ->
            sources.add(call.argument<Int>("notificationSources"))
            result.success(null)
        }
        // A service started through its lifecycle and reused for every push within a test.
        service = Robolectric.setupService(AppMessagingService::class.java)
    }

    /**
     * Every pair becomes a string entry in the message's data bundle, as a data-only push would
     * carry it.
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    private val notifications
        get() = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Resolved through Flutter's PathUtils, which gives the app's files directory.
     */
    private val fallbackFile get() = File(PathUtils.getFilesDir(activity), "smartech_fallback_notification.json")

    @Test
    fun chatPushesOfMessageAndEndShowANotificationAndOthersFallThrough() {
        // Chat message and chat end pushes post a notification titled with the author and showing
        // the message text.
        push("data" to """{"type":"zd.chat.msg","author":"Agent","message":"Hello"}""")
        assertEquals(1, notifications.size)
        assertEquals("Agent", notifications[0].extras.getString("android.title"))
        assertEquals("Hello", notifications[0].extras.getString("android.text"))
        // The end push updates the same notification instead of adding one: index 0 now shows Bye,
        // and the count is still 1 at the end.
        push("data" to """{"type":"zd.chat.end","author":"Agent","message":"Bye"}""")
        assertEquals("Bye", notifications[0].extras.getString("android.text"))

        // Other chat types and non-chat types post nothing and reach Dart with mask 1, the
        // Firebase bit alone, because an empty smtPayload adds no further source.
        push("data" to """{"type":"zd.chat.queue"}""", "smtPayload" to "{}")
        push("data" to """{"type":"offer"}""", "smtPayload" to "{}")
        assertEquals(listOf(1, 1), sources)
        assertEquals(1, notifications.size)
    }

    @Test
    fun smartechPushResolvesItsSourceAndAppendsToTheFallbackFile() {
        push("smtPayload" to """{"trid":"t-1","title":"Sale"}""")
        push(
            "smtPayload" to "{}", "gcm.n.e" to "1", "gcm.n.title" to "Hi",
            "gcm.n.android_channel_id" to "OS_news"
        )
        push("smtPayload" to "not json")
        // 3 is Firebase plus Netcore for a payload with a trid. 5 is Firebase plus OneSignal,
        // picked by the OS_ channel id in the notification part built from the gcm.n keys. 1 is
        // Firebase alone for a payload that is not JSON.
        assertEquals(listOf(3, 5, 1), sources)
        // Every smtPayload is appended as its raw string, whether it parses or not, so three
        // pushes leave three entries in order.
        val stored = JSONArray(fallbackFile.readText())
        assertEquals(3, stored.length())
        assertEquals("""{"trid":"t-1","title":"Sale"}""", stored.getJSONObject(0).getString("smtPayload"))
        assertEquals("not json", stored.getJSONObject(2).getString("smtPayload"))

        // A file that no longer parses as an array is replaced by a new one-entry array rather
        // than appended to.
        fallbackFile.writeText("[broken")
        push("smtPayload" to "B")
        assertEquals("""[{"smtPayload":"B"}]""", fallbackFile.readText())
    }

    @Test
    fun newTokenGoesToSmartechAndChat() {
        val request = Messages.InitializeChatSDKRequest().apply { accountKey = "account" }
        // Chat must be initialized before its provider can hold a token.
        activity.pigeon("ChatSDKV2Api.initializeChatSDK", ChatSdkV2ApiChannels.getCodec(), request)
        service.onNewToken("t1")
        // onNewToken hands the same token to Smartech and to chat.
        assertEquals("t1", SmartPush.getInstance(WeakReference(activity)).getDevicePushToken())
        assertEquals("t1", Chat.INSTANCE.providers()!!.pushNotificationsProvider().pushToken)
    }

    @Test
    fun oneSignalAgreementNotificationStoresTheFlag() {
        val app = activity.application
        // OneSignal loads the extension named in the manifest's meta-data and hands it each received push.
        val extensionName = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("com.onesignal.NotificationServiceExtension")
        val extension = Class.forName(extensionName!!).getDeclaredConstructor().newInstance()
            as OneSignal.OSRemoteNotificationReceivedHandler
        /** Once the extension completes the event, OneSignal shows the notification on its own thread. */
        fun receive(id: String, data: String?) {
            // Builds a minimal payload: custom holds the id under i and, when given, the data
            // under a, while alert and title supply the text.
            val payload = JSONObject().put("custom", """{"i":"$id"${data?.let { ""","a":$it""" } ?: ""}}""").put("alert", "Terms").put("title", "News")
            val shown = notifications.size
            extension.remoteNotificationReceived(app, receivedEvent(app, payload))
            // Waits up to five seconds, idling the main looper in 50 ms steps, because the
            // notification appears off the test thread.
            val deadline = System.currentTimeMillis() + 5000
            while (notifications.size == shown && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
            assertEquals(shown + 1, notifications.size)
        }
        val prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

        // Pushes with no data, or with another notification_type, leave the flag unset. Only
        // new_user_agreement with has_new_agreement true writes it, in Flutter's
        // shared-preferences file under the flutter. key prefix.
        receive("id0", null)
        receive("id1", """{"notification_type":"promotion"}""")
        assertFalse(prefs.contains("flutter.Notification.HasUnreviewedAgreement"))
        receive("id2", """{"notification_type":"new_user_agreement","has_new_agreement":true}""")
        assertTrue(prefs.getBoolean("flutter.Notification.HasUnreviewedAgreement", false))
    }
}
