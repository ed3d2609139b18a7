/*
 * The ranks are what the inbox database stores and compares.
 */
package com.pritanor.android.smartechappinbox.utility

/** A message's status, ranked: each later one is further along than the one before. */
enum class SMTInboxMessageStatus(val value: Int) {
    /**
     * The database lists rows with status below DELETED's 4, and SMTBaseView shows ranks up to 1
     * in bold. Renumbering these values changes both results.
     */
    DELIVERED(1), VIEWED(2), CLICKED(3), DELETED(4)
}
