// Stand-in for the Smartech push SDK (not served): it keeps the device's push token, and handles a push
// whose data carries a Smartech payload (a JSON object with a trid under "smtPayload") by storing it as
// an inbox message and telling the inbox to refresh, as the SDK puts messages into the app inbox.
package com.pritanor.android.smartechpush

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class SmartPush private constructor(private val context: Context) {
    private var devicePushToken: String? = null

    fun setDevicePushToken(token: String) {
        devicePushToken = token
    }

    fun getDevicePushToken() = devicePushToken

    /** data is the push's data map as text: {key=value, smtPayload={...}, ...}. */
    fun handlePushNotification(data: String): Boolean {
        val payload = smtPayloadOf(data) ?: return false
        SMTAppInboxDatabaseService.getInstance(WeakReference(context)).insertInboxMessage(payload)
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.smartech.EVENT_INBOX_REFRESH"))
        return true
    }

    private fun smtPayloadOf(data: String): JSONObject? {
        val start = data.indexOf(PAYLOAD_KEY)
        if (start < 0) return null
        return try {
            (JSONTokener(data.substring(start + PAYLOAD_KEY.length)).nextValue() as? JSONObject)
                ?.takeIf { it.optString("trid").isNotEmpty() }
        } catch (e: JSONException) {
            null
        }
    }

    companion object {
        private const val PAYLOAD_KEY = "smtPayload="
        private var instance: SmartPush? = null

        /** One per application. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: WeakReference<Context>): SmartPush {
            val applicationContext = context.get()!!.applicationContext
            return instance?.takeIf { it.context === applicationContext }
                ?: SmartPush(applicationContext).also { instance = it }
        }
    }
}
