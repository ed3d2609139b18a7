/*
 * Shows a list of inbox messages, making one SMTBaseView per row. The holder class depends on the
 * position of the payload's type in ROW_TYPES. The list is replaced by setMessages and can be
 * changed in place through updateItemStatus and removeItemAtPosition, which redraw the rows they
 * change.
 */
package com.pritanor.android.smartechappinbox.views.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.viewholders.SMTAudioViewHolder
import com.pritanor.android.smartechappinbox.viewholders.SMTBigImageViewHolder
import com.pritanor.android.smartechappinbox.viewholders.SMTCarouselViewHolder
import com.pritanor.android.smartechappinbox.viewholders.SMTGifViewHolder
import com.pritanor.android.smartechappinbox.viewholders.SMTInboxViewHolder
import com.pritanor.android.smartechappinbox.viewholders.SMTLoadingViewHolder
import com.pritanor.android.smartechappinbox.viewholders.SMTSimpleViewHolder
import com.pritanor.android.smartechappinbox.views.SMTBaseView

/**
 * One row per message, its view holder chosen by the payload's type; a type this inbox can't show
 * gets the loading row, which draws nothing.
 */
class SMTInboxNotificationAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var messages = ArrayList<SMTInboxMessageData>()

    fun setMessages(notificationList: ArrayList<SMTInboxMessageData>) {
        // The adapter keeps the caller's list, not a copy, and sends no change notification, so
        // the caller has to refresh the view.
        messages = notificationList
    }

    /**
     * Returns that same list, so changes made to it bypass the adapter's notifications.
     */
    fun getNotificationList() = messages

    fun getItemFromPosition(position: Int) = messages.getOrNull(position)

    fun updateItemStatus(position: Int, status: String) {
        // An out-of-range position changes nothing.
        getItemFromPosition(position)?.let {
            it.smtPayload.status = status
            notifyItemChanged(position)
        }
    }

    fun removeItemAtPosition(position: Int) {
        if (position in messages.indices) {
            messages.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun getListSize() = messages.size

    override fun getItemCount() = messages.size

    override fun getItemViewType(position: Int) =
        ROW_TYPES.indexOf(messages[position].smtPayload.type).takeIf { it >= 0 } ?: ROW_TYPES.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = SMTBaseView(context)
        // getOrNull(5) is null, which falls to the else branch and makes the loading holder.
        return when (ROW_TYPES.getOrNull(viewType)) {
            "simple" -> SMTSimpleViewHolder(view, context)
            "image" -> SMTBigImageViewHolder(view, context)
            "carousel" -> SMTCarouselViewHolder(view, context)
            "gif" -> SMTGifViewHolder(view, context)
            "audio" -> SMTAudioViewHolder(view, context)
            else -> SMTLoadingViewHolder(view, context)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SMTInboxViewHolder).bindView(messages[position])
    }

    companion object {
        /**
         * The order here sets the view-type numbers. getItemViewType and onCreateViewHolder both
         * read this one list, so the two stay in step.
         */
        private val ROW_TYPES = listOf("simple", "image", "carousel", "gif", "audio")
    }
}
