/*
 * Answers Flutter method-channel calls about the device: the handler installed in register returns
 * the hardware model for getModel and, for checkAppInstalled, whether a given package is present.
 * A missing packageName argument is reported as an error, and any other method name gets
 * notImplemented. register must run before methodChannel is read, because the field is lateinit.
 */
package com.ixvarel.App.Services.PlatformChannels.DeviceInfo

import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.Keep

import com.ixvarel.App.MainActivity
import com.ixvarel.App.Services.PlatformChannels.PlatformChannelService

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import unnamed.DeviceInfoChannel

@Keep
class DeviceInfoService : DeviceInfoChannel {
    override lateinit var methodChannel: MethodChannel

    /**
     * Presence is judged by whether the package manager can resolve the package: a
     * NameNotFoundException means false, and any successful lookup means true. The GET_ACTIVITIES
     * flag only widens the returned info, which is discarded.
     */
    private fun checkAppInstalled(activity: MainActivity, packageName: String): Boolean {
        val pm: PackageManager = activity.packageManager
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }

    override fun register(mainActivity: MainActivity, flutterEngine: FlutterEngine) {
        methodChannel = PlatformChannelService.createMethodChannel(this, mainActivity, flutterEngine).apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "getModel" -> {
                        result.success(Build.MODEL)
                    }

                    "checkAppInstalled" -> {
                        if (call.hasArgument("packageName")) {
                            val packageName = call.argument<String>("packageName")!!
                            result.success(checkAppInstalled(mainActivity, packageName))
                        } else {
                            result.error(
                                "MISSING_ARGUMENT_ERROR", "Missing argument: packageName", null
                            )
                        }
                    }

                    else -> result.notImplemented()
                }
            }
        }
    }
}
