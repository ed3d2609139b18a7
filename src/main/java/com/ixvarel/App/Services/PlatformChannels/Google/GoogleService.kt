/*
 * Reports to Flutter, over a method channel, whether Google Play services are usable on this
 * device. The only handled method, isGMSAvailable, yields true only when the availability check
 * returns ConnectionResult.SUCCESS. Any other status, such as missing or outdated services, yields
 * false, and other method names get notImplemented.
 */
package com.ixvarel.App.Services.PlatformChannels.Google

import androidx.annotation.Keep

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ixvarel.App.MainActivity
import com.ixvarel.App.Services.PlatformChannels.PlatformChannelService

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import unnamed.GoogleChannel

@Keep
class GoogleService : GoogleChannel {
    override lateinit var methodChannel: MethodChannel

    /**
     * register assigns methodChannel, so it has to run before the lateinit field is read.
     */
    override fun register(mainActivity: MainActivity, flutterEngine: FlutterEngine) {
        methodChannel = PlatformChannelService.createMethodChannel(this, mainActivity, flutterEngine).apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "isGMSAvailable" -> {
                        result.success(
                            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                                mainActivity.applicationContext
                            ) == ConnectionResult.SUCCESS
                        )
                    }

                    else -> result.notImplemented()
                }
            }
        }
    }
}
