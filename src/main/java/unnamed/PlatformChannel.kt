/*
 * A shared shape for the app's native services: each one gets a method channel that register fills
 * from the activity and engine passed in. The empty subinterfaces let each service be looked up by
 * its own type.
 */
package unnamed

import com.ixvarel.App.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * A service that MainActivity registers on the engine; register creates its method channel.
 */
interface PlatformChannel {
    var methodChannel: MethodChannel

    fun register(mainActivity: MainActivity, flutterEngine: FlutterEngine)
}

interface InAppReviewChannel : PlatformChannel

interface HuaweiChannel : PlatformChannel

interface GoogleChannel : PlatformChannel

interface DeviceInfoChannel : PlatformChannel

/**
 * The only service that adds a call of its own, used to tell the Dart side that a notification
 * arrived.
 */
interface NotificationReceivedChannel : PlatformChannel {
    fun emitNotificationReceivedEvent(source: NotificationSource?)
}
