/*
 * Builds an inbox row in code, with a title over the message text in a vertical layout that fills
 * the list's width. setNotificationData fills both texts and sets the title's weight from the
 * stored status.
 */
package com.pritanor.android.smartechappinbox.views

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility

/** An inbox row: the message's title, in bold until it is viewed, over its text. */
class SMTBaseView(context: Context) : LinearLayout(context) {
    private val title = TextView(context)
    private val message = TextView(context)

    init {
        orientation = VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // These values are raw pixels, not dp, so the padding looks different on screens of
        // different density.
        setPadding(32, 24, 32, 24)
        addView(title)
        addView(message)
    }

    fun setNotificationData(notification: SMTInboxMessageData) {
        val payload = notification.smtPayload
        title.text = payload.title
        message.text = payload.body
        // Rank 1 (delivered) is bold, and so is an empty or unknown status, which ranks 0. Viewed
        // (2) and later are shown normal.
        val unread = SMTInboxUtility.getIntInboxStatusFromString(payload.status) <= SMTInboxMessageStatus.DELIVERED.value
        title.setTypeface(null, if (unread) Typeface.BOLD else Typeface.NORMAL)
    }
}
