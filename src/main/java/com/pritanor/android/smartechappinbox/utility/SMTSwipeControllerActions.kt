/*
 * The single callback receives the adapter position of a row swiped to the right.
 */
package com.pritanor.android.smartechappinbox.utility

interface SMTSwipeControllerActions {
    fun onRightSwiped(position: Int)
}
