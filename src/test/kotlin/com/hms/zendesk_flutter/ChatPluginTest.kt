/*
 * Drives the chat plugin exactly as Dart would, sending pigeon messages through the running
 * MainActivity and then checking the chat SDK's singleton state. Each reply is an envelope list:
 * one element holding the result on success, or three elements (code, message and details) on
 * error. Every test first initializes the SDK, because the providers are read from it, then checks
 * account, logging, push token, visitor profile or chat session behaviour.
 */
package com.hms.zendesk_flutter

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.ixvarel.App.MainActivity
import com.ixvarel.App.pigeon
import com.ixvarel.App.pushNotification.AppMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import zendesk.chat.Chat
import zendesk.chat.ChatActivity

@RunWith(RobolectricTestRunner::class)
class ChatPluginTest {
    /**
     * Kept so the last test can take the activity through destruction.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * The success envelope of a method with no result: a single null.
     */
    private val ok = listOf(null)

    @Before
    fun start() {
        // setup takes the activity through create, start and resume, so the engine and its
        // channels exist before each test.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    /**
     * Prefixes the method with the chat API's name and uses that API's codec, so request objects
     * are encoded the way the plugin decodes them.
     */
    private fun chat(method: String, vararg args: Any?) =
        activity.pigeon("ChatSDKV2Api.$method", ChatSdkV2ApiChannels.getCodec(), *args)

    private fun initialize() =
        chat("initializeChatSDK", Messages.InitializeChatSDKRequest().apply { accountKey = "account-1" })

    /**
     * Non-null only after initialize, so every test that reads it calls initialize first.
     */
    private val providers get() = Chat.INSTANCE.providers()!!

    @Test
    fun initializeAndLoggingSetTheChatUp() {
        assertEquals(ok, initialize())
        assertEquals("account-1", providers.accountKey)
        val loggable = Messages.SetLoggableRequest().apply { isLoggable = true }
        assertEquals(ok, activity.pigeon("ZendeskSDKApi.setLoggable", ZendeskSdkApiChannels.getCodec(), loggable))
        assertTrue(Chat.INSTANCE.isLoggable)
    }

    @Test
    fun pushNotificationsOnOffAndDismiss() {
        initialize()
        // Starting push without a configured FirebaseApp fails; the envelope holds the exception's
        // simple name and a message that mentions FirebaseApp.
        val start = chat("startReceivingZendeskPushNotification")!!
        assertEquals(3, start.size)
        assertEquals("IllegalStateException", start[0])
        assertTrue((start[1] as String).contains("FirebaseApp"))

        // A token registered directly is cleared by the stop call, which shows that stop works
        // even though start failed.
        providers.pushNotificationsProvider().registerPushToken("token")
        assertEquals(ok, chat("stopReceivingZendeskPushNotification"))
        assertNull(providers.pushNotificationsProvider().pushToken)

        // A chat push through the app's messaging service posts one notification, and
        // dismissPushedNotification then cancels it.
        Robolectric.setupService(AppMessagingService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("data", """{"type":"zd.chat.msg","author":"Agent","message":"Hi"}""")
        }))
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(1, notifications.allNotifications.size)
        assertEquals(ok, chat("dismissPushedNotification"))
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun visitorIdentityAndCustomInfo() {
        // The identity is built before initialize but sent only after it.
        val identity = Messages.SetVisitorIdentityRequest().apply { name = "Ann"; email = "ann@example.com"; phoneNumber = "123" }
        initialize()
        assertEquals(ok, chat("setVisitorIdentity", identity))
        val profile = providers.profileProvider()
        assertEquals(listOf("Ann", "ann@example.com", "123"), listOf(profile.name, profile.email, profile.phoneNumber))
        // Duplicate tags are dropped and first-seen order is kept, so gold, gold, tr becomes gold,
        // tr.
        val info = Messages.SetVisitorCustomInfoRequest().apply { note = "VIP"; tags = listOf("gold", "gold", "tr") }
        assertEquals(ok, chat("setVisitorCustomInfo", info))
        assertEquals("VIP", profile.note)
        assertEquals(listOf("gold", "tr"), profile.tags.toList())
        // Clearing the identity empties the same profile object that was read earlier.
        assertEquals(ok, chat("clearVisitorIdentity"))
        assertNull(profile.name)
    }

    @Test
    fun startChatOpensTheChatAndMakesASessionOngoing() {
        initialize()
        // No session before startChat, and one right after it.
        assertEquals(listOf(false), chat("getHasOngoingChatSession"))
        val config = Messages.StartChatRequest().apply { department = "Support"; toolbarTitle = "Help" }
        assertEquals(ok, chat("startChat", config))
        // startChat launches ChatActivity and passes the department as an extra.
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        assertEquals("Support", started.getStringExtra(ChatActivity.DEPARTMENT))
        assertEquals(listOf(true), chat("getHasOngoingChatSession"))

        // Once the activity is destroyed, nothing answers the channel, so the helper returns null
        // instead of an envelope.
        controller.pause().stop().destroy()
        assertNull(chat("getHasOngoingChatSession"))
    }
}
