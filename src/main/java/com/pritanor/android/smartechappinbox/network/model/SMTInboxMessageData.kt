/*
 * Holds the fields the inbox list shows for a message, wrapped in SmtPayload.
 */
package com.pritanor.android.smartechappinbox.network.model

/** A stored inbox message: the push payload it arrived with and its current status. */
class SMTInboxMessageData(val smtPayload: SmtPayload) {
    /**
     * status is the only var, so SMTInboxNotificationAdapter can change it in place and redraw the
     * row.
     */
    class SmtPayload(
        val trid: String,
        val tridOriginal: String,
        var status: String,
        val type: String,
        val title: String,
        val body: String,
    )
}
