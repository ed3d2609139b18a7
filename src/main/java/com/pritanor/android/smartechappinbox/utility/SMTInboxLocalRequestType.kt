/*
 * The two kinds of local inbox request: a pull-to-refresh load and a pagination load.
 */
package com.pritanor.android.smartechappinbox.utility

enum class SMTInboxLocalRequestType {
    PULLTOREFRESH, PAGINATION
}
