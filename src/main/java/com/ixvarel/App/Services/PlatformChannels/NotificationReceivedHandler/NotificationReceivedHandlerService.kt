/*
 * Sends notification-received events from native code to Flutter. register must run first, because
 * it creates the channel and stores the activity. emitNotificationReceivedEvent then merges the
 * given source with Firebase into a bitmask and invokes onNotificationReceived with that bitmask.
 */
package com.ixvarel.App.Services.PlatformChannels.NotificationReceivedHandler

import androidx.annotation.Keep
import com.ixvarel.App.MainActivity
import com.ixvarel.App.Services.PlatformChannels.PlatformChannelService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.util.EnumSet
import unnamed.NotificationReceivedChannel
import unnamed.NotificationSource
import unnamed.NotificationSourceUtils

@Keep
class NotificationReceivedHandlerService : NotificationReceivedChannel {

    /**
     * Stays null until register runs, and while it is null emitted events are silently dropped.
     */
    var mainActivity: MainActivity? = null
    override lateinit var methodChannel: MethodChannel

    // Firebase is always a source; the extra source is added when known
    private fun computeFinalNotificationSource(source: NotificationSource?): Int {
        val notificationSources = mutableListOf(NotificationSource.Firebase)

        source?.let { notificationSources.add(it) }
        // The list is never empty, so copyOf succeeds; a Firebase source passed in collapses into
        // the one existing entry.
        val sourceSet: EnumSet<NotificationSource> =
            EnumSet.copyOf(notificationSources)

        return NotificationSourceUtils.toBitmask(
            sourceSet
        )
    }

    override fun emitNotificationReceivedEvent(source: NotificationSource?) {
        val finalNotificationSource = computeFinalNotificationSource(source)

        // The invoke is posted to the UI thread because Flutter method channel calls must run on
        // the platform main thread.
        mainActivity?.runOnUiThread {
            methodChannel.invokeMethod(
                "onNotificationReceived", mapOf(
                    "notificationSources" to finalNotificationSource
                )
            )
        }
    }

    override fun register(mainActivity: MainActivity, flutterEngine: FlutterEngine) {
        methodChannel = PlatformChannelService.createMethodChannel(this, mainActivity, flutterEngine)
        this.mainActivity = mainActivity
    }
}
