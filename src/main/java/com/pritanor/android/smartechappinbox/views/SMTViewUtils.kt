/*
 * Shows and hides a modal progress dialog made from a spinner and a text line.
 */
package com.pritanor.android.smartechappinbox.views

import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

object SMTViewUtils {
    /** A dialog that can't be cancelled, with a spinner and the message, shown at once. */
    fun showProgress(context: Context, message: String): AlertDialog {
        val content = LinearLayout(context).apply {
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(TextView(context).apply { text = message; setPadding(48, 0, 0, 0) })
        }
        // show() puts the dialog on screen and returns it. The caller keeps it to pass to
        // dismissProgress later.
        return AlertDialog.Builder(context).setView(content).setCancelable(false).show()
    }

    fun dismissProgress(dialog: AlertDialog?) {
        // A null dialog or one already hidden is left alone.
        if (dialog?.isShowing == true) dialog.dismiss()
    }
}
