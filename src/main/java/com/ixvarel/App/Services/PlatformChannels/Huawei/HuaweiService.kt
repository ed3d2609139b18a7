/*
 * Works like the Google availability channel, but for Huawei Mobile Services. Flutter calls
 * isHMSAvailable and receives true only when HuaweiApiAvailability reports
 * ConnectionResult.SUCCESS for the application context, and false for any other status code.
 * Unknown methods are answered with notImplemented, and methodChannel is set only once register
 * has run.
 */
package com.ixvarel.App.Services.PlatformChannels.Huawei

import androidx.annotation.Keep

import com.ixvarel.App.MainActivity
import com.ixvarel.App.Services.PlatformChannels.PlatformChannelService
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import unnamed.HuaweiChannel

@Keep
class HuaweiService : HuaweiChannel {
    override lateinit var methodChannel: MethodChannel

    override fun register(mainActivity: MainActivity, flutterEngine: FlutterEngine) {
        methodChannel = PlatformChannelService.createMethodChannel(this, mainActivity, flutterEngine).apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "isHMSAvailable" -> {
                        // ConnectionResult here is the HMS class, not the Google one, so SUCCESS
                        // is compared against Huawei status codes.
                        result.success(
                            HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(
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
