/*
 * A runnable entry point rather than an assertion test: it builds the activity through its full
 * start and prints every channel name that has a handler.
 */
package com.ixvarel.App

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start (README): launches MainActivity under Robolectric and prints the channels it registered. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("MainActivity started; channels that answer Dart:")
        activity.flutterEngine.dartExecutor.binaryMessenger.channels.forEach { println("  $it") }
    }
}
