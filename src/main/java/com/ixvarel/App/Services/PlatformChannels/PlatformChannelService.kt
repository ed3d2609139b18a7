/*
 * Makes the MethodChannel for a platform-channel service on the engine's binary messenger, named
 * after the app package and the service's class.
 */
package com.ixvarel.App.Services.PlatformChannels

import com.ixvarel.App.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import unnamed.PlatformChannel

object PlatformChannelService {
    /**
     * The channel is named from the app's package and the service's class, for example
     * com.ixvarel.App/DeviceInfoService; the Dart side uses the same names.
     */
    fun createMethodChannel(
        channel: PlatformChannel, mainActivity: MainActivity, flutterEngine: FlutterEngine
    ): MethodChannel = MethodChannel(
        flutterEngine.dartExecutor.binaryMessenger,
        "${mainActivity.packageName}/${channel.javaClass.simpleName}"
    )
}
