/*
 * Its value is written to the message_type column, which the queries filter on, so rows already
 * stored depend on it staying 1.
 */
package com.pritanor.android.smartechappinbox.utility

/** What a stored message is; pushes the SDK handles arrive as inbox messages. */
enum class SMTInboxMessageType(val value: Int) {
    INBOX_MESSAGE(1)
}
