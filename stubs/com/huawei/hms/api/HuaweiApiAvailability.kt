// Stand-in for Huawei Mobile Services' availability check (a device service; not served): HMS counts as
// available exactly when HMS Core's package is installed on the device.
package com.huawei.hms.api

import android.content.Context
import android.content.pm.PackageManager

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}

class HuaweiApiAvailability private constructor() {
    /**
     * Checks only that the package is installed; the real call also reports an outdated or
     * disabled HMS Core.
     */
    fun isHuaweiMobileServicesAvailable(context: Context): Int = try {
        context.packageManager.getPackageInfo(HMS_CORE_PACKAGE, 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }

    companion object {
        const val HMS_CORE_PACKAGE = "com.huawei.hwid"
        private val instance = HuaweiApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}
