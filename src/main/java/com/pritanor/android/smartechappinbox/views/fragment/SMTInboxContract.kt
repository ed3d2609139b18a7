/*
 * Pairs the inbox screen with the object that drives it. The view holds its presenter and offers
 * only display switches: the adapter list, the loaders, error text, the empty and list containers,
 * the filter popup and the category chips. The presenter offers the four requests the view can
 * make. Data reaches the view as whole lists rather than single items.
 */
package com.pritanor.android.smartechappinbox.views.fragment

import android.widget.PopupWindow
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.utility.SMTInboxLocalRequestType

/**
 * The inbox screen's view and presenter, as SMTInboxFragment and SMTInboxPresenter meet.
 */
interface SMTInboxContract {
    interface ViewSMTInbox {
        var presenter: SMTInboxPresenter?

        fun setNotificationRecycleViewAdapter(notificationList: ArrayList<SMTInboxMessageData>)
        fun setPaginationLoadingStatus(isLoading: Boolean)
        fun showError(message: String)
        fun showLoading(show: Boolean)
        fun showPaginationLoader(show: Boolean)
        fun showPullToRefreshLoader(refreshing: Boolean)
        fun displayCategoryFilterView(popupWindow: PopupWindow)
        fun handleEmptyContainerVisibility(visible: Boolean)
        fun handleInboxRecyclerContainerVisibility(visible: Boolean)
        fun initCategoryFilter(categoryList: ArrayList<SMTInboxCategory>)
    }

    interface SMTInboxPresenter {
        fun fetchInboxData()
        fun showCategoryFilterView()
        /**
         * One entry point covers both pull to refresh and load more; the request type picks the
         * branch.
         */
        fun handleInboxMessageRequest(requestType: SMTInboxLocalRequestType)
        fun updateCategoryFilterAndChips()
    }
}
