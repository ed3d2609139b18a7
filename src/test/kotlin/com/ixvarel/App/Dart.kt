/*
 * Test helpers that stand where Dart code would be: they send method calls and pigeon messages
 * into MainActivity's engine and capture what comes back. Replies are read right after sending, so
 * only handlers that answer before returning fill the result at once. Other handlers fill it
 * later, when the test runs the looper or delivers an activity result.
 */
package com.ixvarel.App

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.MethodChannel

/** Plays the Dart caller: what a MethodChannel call answers. */
class Answer : MethodChannel.Result {
    /**
     * Set by all three outcomes, so a test can tell an unanswered call from a null success.
     */
    var answered = false
    var value: Any? = null
    /**
     * Holds code, message and details in that order, so tests compare or index it as a list.
     */
    var error: List<Any?>? = null
    var notImplemented = false

    override fun success(result: Any?) { answered = true; value = result }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answered = true; error = listOf(errorCode, errorMessage, errorDetails)
    }
    override fun notImplemented() { answered = true; notImplemented = true }
}

/** The Dart side's end of the app's channel for the given service. */
fun MainActivity.dartChannel(service: String) =
    MethodChannel(flutterEngine.dartExecutor.dartMessenger, "com.ixvarel.App/$service")

/**
 * Returns the Answer at once; its fields may fill in later.
 */
fun MainActivity.call(service: String, method: String, arguments: Any? = null) =
    Answer().also { dartChannel(service).invokeMethod(method, arguments, it) }

/** Sends a chat-plugin message on dev.flutter.pigeon.<channel> as Dart would; the reply envelope, or null for none. */
fun MainActivity.pigeon(channel: String, codec: MessageCodec<Any?>, vararg args: Any?): List<*>? {
    // Stays null if no reply arrives before send returns, which is what a test sees when nothing
    // handles the channel.
    var envelope: Any? = null
    BasicMessageChannel(flutterEngine.dartExecutor.dartMessenger, "dev.flutter.pigeon.$channel", codec)
        .send(arrayListOf(*args)) { envelope = it }
    return envelope as List<*>?
}
