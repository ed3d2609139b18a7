/*
 * Logs an inbox event and writes its status rank straight onto the stored message, using the
 * shared database helper.
 */
package com.pritanor.android.smartechappinbox.helpers

import android.content.Context
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService
import java.lang.ref.WeakReference

/** Records what the user did with an inbox message as that message's stored status. */
class SMTAppInboxEventRecorder private constructor(private val context: Context) {

    fun recordInboxEvent(trid: String, actionUrl: String?, status: Int) {
        SMTLogger.d(TAG, "Inbox event $status for $trid ${actionUrl ?: ""}")
        // The given status replaces the stored one as it is, with no check that it is further
        // along than before.
        SMTAppInboxDatabaseService.getInstance(WeakReference(context)).updateMessageStatus(trid, status)
    }

    companion object {
        private const val TAG = "SMTAppInboxEventRecorder"

        /**
         * Each call makes a new recorder. They share state only through the database helper's
         * single instance.
         */
        fun getInstance(context: Context) = SMTAppInboxEventRecorder(context.applicationContext)
    }
}
