/*
 * A test helper placed in OneSignal's package to reach its package-private constructors. It wraps
 * a raw payload into a notification, a controller and the received event that an extension
 * expects.
 */
package com.onesignal

import android.content.Context
import org.json.JSONObject

/**
 * Builds the event OneSignal hands its notification extension for a received push (test helper: the
 * constructors are package-private). Unlike OneSignal's own route, it needs no app id and so no network.
 */
fun receivedEvent(context: Context, payload: JSONObject): OSNotificationReceivedEvent {
    val notification = OSNotification(payload)
    // The timestamp is in seconds, hence the division by 1000.
    val controller = OSNotificationController(context, notification, payload, false, true, System.currentTimeMillis() / 1000)
    return OSNotificationReceivedEvent(controller, notification)
}

