// Stand-in for the Smartech SDK's logger (not served): writes to android.util.Log.
package com.pritanor.android.logger

import android.util.Log

object SMTLogger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun printStackTrace(throwable: Throwable) {
        Log.e("SMTLogger", throwable.message, throwable)
    }
}
