/*
 * Converts between the stored status ranks and their names, which are lowercase when produced here
 * and matched in any case when read.
 */
package com.pritanor.android.smartechappinbox.utility

object SMTInboxUtility {
    /** The rank of a status name ("viewed" is 2); an unknown or missing name ranks 0. */
    fun getIntInboxStatusFromString(status: String?): Int =
        SMTInboxMessageStatus.values().find { it.name.equals(status, ignoreCase = true) }?.value ?: 0

    /**
     * The reverse of getIntInboxStatusFromString, in lowercase: 3 gives "clicked". A rank with no
     * status, such as 0, gives "".
     */
    fun getInboxStatusString(status: Int): String =
        SMTInboxMessageStatus.values().find { it.value == status }?.name?.lowercase() ?: ""
}
