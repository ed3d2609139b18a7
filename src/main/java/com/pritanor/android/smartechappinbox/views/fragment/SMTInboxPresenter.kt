/*
 * Reads inbox messages and categories from the database service on each request and pushes whole
 * lists into the view, with every load running synchronously on the caller's thread. Two pieces of
 * state are shared by every load: the page count and the set of chosen categories. Load more grows
 * the count, and the check boxes in the filter popup change the set. A check box change reloads
 * the list and then rebuilds the chips, and that rebuild also drops chosen categories the database
 * no longer has.
 */
package com.pritanor.android.smartechappinbox.views.fragment

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory
import com.pritanor.android.smartechappinbox.utility.SMTInboxLocalRequestType
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageType
import java.lang.ref.WeakReference

/**
 * Loads the inbox from the database into the view: the newest messages first, one page more with
 * each load more, limited to the chosen categories when any are chosen.
 */
class SMTInboxPresenter(
    private val view: SMTInboxContract.ViewSMTInbox,
    private val context: Context
) : SMTInboxContract.SMTInboxPresenter {

    /**
     * This is a getter, so each use calls getInstance again with a fresh weak reference instead of
     * keeping one instance in a field.
     */
    private val database get() = SMTAppInboxDatabaseService.getInstance(WeakReference(context))
    /**
     * How many of the newest messages a load asks for. It starts at one page and only grows, since
     * neither refresh nor filtering resets it; after two load-more requests it is 30.
     */
    private var shownCount = PAGE_SIZE
    /**
     * Keeps insertion order and holds no duplicates, so choosing a category twice has no effect,
     * and its order is the order handed to the query.
     */
    private val selectedCategories = LinkedHashSet<String>()

    /**
     * Only categories of inbox-type messages, in the order the database returns them; the popup
     * and the chips both follow this order.
     */
    private fun categories() = database.getInboxCategories(SMTInboxMessageType.INBOX_MESSAGE.value)

    /**
     * Every load replaces the adapter's list with a fresh query result and never appends, so load
     * more re-reads the first shownCount rows.
     */
    private fun showMessages() = view.setNotificationRecycleViewAdapter(
        database.getAllInboxMessages(
            SMTInboxMessageType.INBOX_MESSAGE.value, selectedCategories.toList(), shownCount
        )
    )

    override fun fetchInboxData() {
        // The loader is shown and hidden around a synchronous query, so both calls happen before
        // this method returns.
        view.showLoading(true)
        showMessages()
        view.showLoading(false)
    }

    override fun handleInboxMessageRequest(requestType: SMTInboxLocalRequestType) {
        when (requestType) {
            SMTInboxLocalRequestType.PULLTOREFRESH -> {
                // Pull to refresh keeps the current page count and filter, so a list grown by load
                // more stays that long.
                showMessages()
                view.showPullToRefreshLoader(false)
            }

            SMTInboxLocalRequestType.PAGINATION -> {
                // The flag and the loader bracket the count change and the reload, and all four
                // view calls run in this order on the calling thread.
                view.setPaginationLoadingStatus(true)
                view.showPaginationLoader(true)
                // Example: with 12 stored messages and a count of 10, 10 rows show; after this
                // step the count is 20 and the query returns all 12.
                shownCount += PAGE_SIZE
                showMessages()
                view.showPaginationLoader(false)
                view.setPaginationLoadingStatus(false)
            }
        }
    }

    /** A popup with a check box per category; each change filters the list at once. */
    override fun showCategoryFilterView() {
        // A new popup and option list are built on every call, so the check states come from
        // selectedCategories rather than from an earlier popup.
        val options = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        categories().forEach { category ->
            options.addView(CheckBox(context).apply {
                text = category
                // Reflects the current filter, so reopening the popup shows the earlier choices.
                isChecked = category in selectedCategories
                // The listener is attached after isChecked is set, so restoring the check state
                // does not trigger a reload.
                setOnCheckedChangeListener { _, checked ->
                    if (checked) selectedCategories.add(category) else selectedCategories.remove(category)
                    // The list is reloaded with the new set first, then the chips are rebuilt;
                    // that rebuild may reload once more if a chosen category has disappeared.
                    showMessages()
                    updateCategoryFilterAndChips()
                }
            })
        }
        // The fourth argument makes the popup focusable; where it is shown is left to the view.
        view.displayCategoryFilterView(
            PopupWindow(options, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        )
    }

    /** A chosen category whose last message is gone is dropped from the filter and the chips. */
    override fun updateCategoryFilterAndChips() {
        val categories = categories()
        // retainAll returns true only when a chosen category has vanished, and only then is the
        // list reloaded. Example: with {News, Offers} chosen and only [News] left, Offers is
        // dropped and the list reloads.
        if (selectedCategories.retainAll(categories.toSet())) showMessages()
        // Every category is passed, each flagged with whether it is chosen, in database order.
        view.initCategoryFilter(ArrayList(categories.map { SMTInboxCategory(it, it in selectedCategories) }))
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
