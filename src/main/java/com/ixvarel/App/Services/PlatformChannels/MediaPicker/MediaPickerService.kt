/*
 * Connects a media-picking handler to a Flutter method channel: register wraps the activity in a
 * weak reference for a new MediaPickerHandler, then creates the channel and routes every incoming
 * call to that handler.
 */
package com.ixvarel.App.Services.PlatformChannels.MediaPicker

import androidx.annotation.Keep
import com.ixvarel.App.MainActivity
import com.ixvarel.App.Services.PlatformChannels.PlatformChannelService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import unnamed.MediaPickerHandler
import unnamed.PlatformChannel

@Keep
class MediaPickerService : PlatformChannel {
    /**
     * Assigned only in register, so reading it before register runs throws.
     */
    override lateinit var methodChannel: MethodChannel

    override fun register(mainActivity: MainActivity, flutterEngine: FlutterEngine) {
        val handler = MediaPickerHandler(WeakReference(mainActivity))

        methodChannel = PlatformChannelService.createMethodChannel(this, mainActivity, flutterEngine)
        methodChannel.setMethodCallHandler(handler)
    }
}
