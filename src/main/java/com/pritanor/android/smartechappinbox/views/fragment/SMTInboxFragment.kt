/*
 * Shows the app inbox messages in a RecyclerView, hands loading, refresh and pagination requests
 * to a presenter, and applies the presenter's results through the contract callbacks. onAttach
 * stores the context, onCreate reads the back-button flag, and onCreateView binds the views,
 * configures the list, and only then creates the presenter and starts the first fetch, so the
 * adapter exists before any result arrives. Local broadcasts about notification clicks, dismissals
 * and inbox refreshes reach the list through updateInboxMessage. Rows that become visible on
 * screen are marked viewed, and swiped rows are deleted, each with an event recorded through
 * SMTAppInboxEventRecorder.
 */
package com.pritanor.android.smartechappinbox.views.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.chip.ChipGroup
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.categorychips.CategoryChipController
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService
import com.pritanor.android.smartechappinbox.helpers.SMTAppInboxEventRecorder
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.utility.SMTInboxLocalRequestType
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageType
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility
import com.pritanor.android.smartechappinbox.utility.SMTRecyclerSwipeController
import com.pritanor.android.smartechappinbox.utility.SMTSwipeControllerActions
import com.pritanor.android.smartechappinbox.utility.SMTVerticalSpaceItemDecoration
import com.pritanor.android.smartechappinbox.views.SMTViewUtils
import com.pritanor.android.smartechappinbox.views.adapter.PaginationListener
import com.pritanor.android.smartechappinbox.views.adapter.SMTInboxNotificationAdapter

import java.lang.ref.WeakReference

/**
 * Fragment that displays the app inbox messages.
 *
 */
class SMTInboxFragment : Fragment(), SMTInboxContract.ViewSMTInbox {

    /**
     * Read by the PaginationListener to decide whether a scroll may ask for another page;
     * isLoading is written by the presenter through setPaginationLoadingStatus.
     */
    internal var isLoading = false
    internal var isLastPage = false
    /**
     * Assigned in onAttach; onCreateView and onDestroy both use it, so they depend on the fragment
     * having been attached first.
     */
    private lateinit var mContext: Context
    private lateinit var mView: View
    private lateinit var txtDataNotAvailableView: TextView
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var mMessageRecyclerView: RecyclerView
    private lateinit var mLayInboxRecyclerViewContainer: LinearLayout
    /**
     * Holds the current progress dialog so that showLoading can dismiss it later.
     */
    private var mAlertDialog: AlertDialog? = null
    private lateinit var mOptionMenu: AppCompatImageView
    private lateinit var progressBar: ProgressBar
    override var presenter: SMTInboxContract.SMTInboxPresenter? = null
    internal lateinit var btnLoadMore: Button
    private lateinit var mLayLoadMoreContainer: LinearLayout
    /**
     * Filled in onCreate, which runs before onCreateView, so toggleBackButton sees the final
     * value; it stays false when the argument is absent.
     */
    private var isDisableBack: Boolean = false
    private lateinit var chipGroup: ChipGroup
    /**
     * Set to true while the user drags the list and back to false when scrolling stops, at which
     * point visible rows are marked viewed.
     */
    internal var isUpdateViewStatus = false

    /**
     * Registered in onCreateView and unregistered in onDestroy; every received action is passed on
     * to updateInboxMessage.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            SMTLogger.d("receiver", "Got message and action is " + intent.action + ": ")
            this@SMTInboxFragment.updateInboxMessage(context, intent)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null && arguments.containsKey("disableBack")) {
            isDisableBack = arguments.getBoolean("disableBack")
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without a parent, and the lint warning for that is suppressed on
        // the method.
        mView = inflater.inflate(R.layout.smt_inbox_fragment_layout, null)
        // initializing the views with its id's
        txtDataNotAvailableView = mView.findViewById(R.id.txtDataNotAvailableView)
        swipeRefreshLayout = mView.findViewById(R.id.swiperefreshLayout)
        mMessageRecyclerView = mView.findViewById(R.id.notifications_list)
        mLayInboxRecyclerViewContainer = mView.findViewById(R.id.layInboxRecyclerViewContainer)
        mLayLoadMoreContainer = mView.findViewById(R.id.container_button)
        mOptionMenu = mView.findViewById(R.id.toolbar_option_menu)
        progressBar = mView.findViewById(R.id.progressBarFragment)
        btnLoadMore = mView.findViewById(R.id.btnLoadMore)
        chipGroup = mView.findViewById(R.id.chipGroup)
        // These steps run in order: toggleBackButton needs mView, and setRecyclerviewProperties
        // installs the adapter that setRecylerViewAdapter later casts, so both must come before
        // the presenter starts fetching.
        toggleBackButton()
        setRecyclerviewProperties()
        presenter = SMTInboxPresenter(this, mContext)
        presenter?.fetchInboxData()
        mOptionMenu.setOnClickListener {
            presenter?.showCategoryFilterView()
        }
        // assigning the refresh operation of RecyclerView
        swipeRefreshLayout?.setOnRefreshListener { presenter?.handleInboxMessageRequest(SMTInboxLocalRequestType.PULLTOREFRESH) }
        registerLocalBroadcast()

        btnLoadMore.setOnClickListener {
            presenter?.handleInboxMessageRequest(SMTInboxLocalRequestType.PAGINATION)
        }
        return mView
    }

    override fun onDestroy() {
        // The receiver stays registered until onDestroy, not onDestroyView, so broadcasts can
        // still reach the list while the fragment exists.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver)
        mMessageRecyclerView.clearOnScrollListeners()
        super.onDestroy()
    }

    override fun setNotificationRecycleViewAdapter(notificationList: ArrayList<SMTInboxMessageData>) {
        setRecylerViewAdapter(notificationList)
    }

    /**
     * Called by the presenter around a page request so the scroll listener does not ask for the
     * same page twice.
     */
    override fun setPaginationLoadingStatus(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    /**
     * Errors are not shown by this view.
     *
     */
    override fun showError(message: String) {
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            // Any earlier dialog is closed before a new one replaces the reference, so an older
            // dialog is not left open with nothing pointing to it.
            SMTViewUtils.dismissProgress(mAlertDialog)
            mAlertDialog = SMTViewUtils.showProgress(mContext, getString(R.string.inbox_loading))
        } else {
            mAlertDialog?.let { SMTViewUtils.dismissProgress(it) }
        }
    }

    override fun showPaginationLoader(show: Boolean) {
        // Wrapped in runOnUiThread so the presenter may call this from any thread; nothing happens
        // when the fragment has no activity.
        activity?.runOnUiThread {
            progressBar.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    override fun showPullToRefreshLoader(refreshing: Boolean) {
        swipeRefreshLayout?.isRefreshing = refreshing
    }

    override fun displayCategoryFilterView(popupWindow: PopupWindow) {
        // The category filter popup opens directly below the toolbar option icon.
        popupWindow.showAsDropDown(mOptionMenu)
    }

    override fun handleEmptyContainerVisibility(visible: Boolean) {
        txtDataNotAvailableView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun handleInboxRecyclerContainerVisibility(visible: Boolean) {
        mLayInboxRecyclerViewContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun initCategoryFilter(categoryList: ArrayList<SMTInboxCategory>) {
        try {
            // The existing chips are removed before they are rebuilt, so repeated calls do not
            // stack duplicate chips.
            activity?.let { fragmentActivity ->
                fragmentActivity.runOnUiThread {
                    chipGroup.removeAllViews()
                    CategoryChipController.initCategory(fragmentActivity, mView, categoryList)
                }
            }
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    /**
     * Configures the RecyclerView: layout, adapter, pagination and swipe to delete.
     */
    private fun setRecyclerviewProperties() {

        // use a linear layout manager
        val recyclerViewLayoutManager = LinearLayoutManager(mContext)
        mMessageRecyclerView.layoutManager = recyclerViewLayoutManager
        // add vertical spacing between items
        mMessageRecyclerView.addItemDecoration(SMTVerticalSpaceItemDecoration(20))
        // The adapter starts empty; setRecylerViewAdapter later fills it through setMessages.
        mMessageRecyclerView.adapter = SMTInboxNotificationAdapter(mContext)

        // The listener reads the fragment's isLoading and isLastPage fields and asks the presenter
        // for the next page when it triggers.
        mMessageRecyclerView.addOnScrollListener(object : PaginationListener(recyclerViewLayoutManager) {
            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun loadMoreItems() {
                presenter?.handleInboxMessageRequest(SMTInboxLocalRequestType.PAGINATION)
            }

            // When every item fits on screen the list cannot scroll, so a scroll can never request
            // the next page; the Load More button is shown instead.
            override fun isRecylerViewScrollable(scrollable: Boolean) {
                if (!scrollable) {
                    activity?.runOnUiThread {
                        btnLoadMore.visibility = View.VISIBLE
                    }
                }
                else
                {
                    btnLoadMore.visibility = View.GONE
                }
            }

            // Marking rows as viewed is held off while the user drags and runs once the list comes
            // to rest.
            override fun onScrollStateChangedRecyclerView(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        isUpdateViewStatus = false
                        updateMessageViewStatus()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        isUpdateViewStatus = true
                    }
                }
            }

        }
        )

        // Runs once after the first layout so the rows visible from the start are marked viewed;
        // the listener removes itself so later layout passes do not repeat the work.
        mMessageRecyclerView.viewTreeObserver.
            addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    updateMessageViewStatus()
                    mMessageRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

        val deleteIcon = ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_delete)

        val recyclerSwipeController: SMTRecyclerSwipeController =
            SMTRecyclerSwipeController(object : SMTSwipeControllerActions {

                // A right swipe records a DELETED event and removes the row, then the presenter
                // refreshes the category filter and chips to match the shorter list.
                override fun onRightSwiped(position: Int) {
                    handleInboxDismissEvent(position, true)
                    presenter?.updateCategoryFilterAndChips()
                }
            }, deleteIcon!!)

        val inboxItemTouchHelper = ItemTouchHelper(recyclerSwipeController)
        inboxItemTouchHelper.attachToRecyclerView(mMessageRecyclerView)
        // Sets a fixed-size list and a view cache of 25 rows.
        mMessageRecyclerView.setHasFixedSize(true)
        mMessageRecyclerView.setItemViewCacheSize(25)
    }

    /**
     * Set the list as recyclerview adapter and handle the pagination functionality at the end of recyclerview
     * @param notificationList: List of messages which need to populate on UI
     */
    private fun setRecylerViewAdapter(notificationList: ArrayList<SMTInboxMessageData>) {
        try {
            activity?.runOnUiThread {
                // Either the empty-state text or the list container is shown, never both.
                if (notificationList.isNullOrEmpty()) {
                    handleEmptyContainerVisibility(true)
                    handleInboxRecyclerContainerVisibility(false)
                } else {
                    handleEmptyContainerVisibility(false)
                    handleInboxRecyclerContainerVisibility(true)
                }
                // With one or two messages the Load More button and its container are shown, and
                // with none they are hidden. For three or more the visibility is left as it is,
                // and the scroll listener's isRecylerViewScrollable decides. For example, a size
                // of 2 shows the button and a size of 0 hides it.
                if (notificationList.size in 1..2) {
                    btnLoadMore.visibility = View.VISIBLE
                    mLayLoadMoreContainer.visibility = View.VISIBLE
                }
                if (notificationList.size < 1) {
                    btnLoadMore.visibility = View.GONE
                    mLayLoadMoreContainer.visibility = View.GONE
                }

                (mMessageRecyclerView.adapter as SMTInboxNotificationAdapter).setMessages(notificationList)
                (mMessageRecyclerView.adapter as SMTInboxNotificationAdapter).notifyDataSetChanged()
            }
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    private fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    private fun hideView(view: View) {
        view.visibility = View.GONE
    }

    // Handle the Back button's visibility
    private fun toggleBackButton() {
        // When the "disableBack" argument was true, the left toolbar area holding the back control
        // is hidden; otherwise it is shown.
        if (isDisableBack) {
            mView.findViewById<RelativeLayout>(
                R.id.toolbar_layout_left
            ).visibility = View.GONE
        } else {
            mView.findViewById<RelativeLayout>(
                R.id.toolbar_layout_left
            ).visibility = View.VISIBLE
        }
    }

    /**
     * Registers the local broadcast meant for inbox.
     */
    private fun registerLocalBroadcast() {
        try {
            // The filter covers exactly the three actions that updateInboxMessage handles.
            val filter = IntentFilter().apply {
                addAction("com.smartech.EVENT_PN_CLICKED")
                addAction("com.smartech.EVENT_PN_DISMISSED")
                addAction("com.smartech.EVENT_INBOX_REFRESH")
            }
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, filter)
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    /**
     * Updates the UI for a message based on action type.
     * @param context: Context of application.
     * @param intent: PN Intent.
     */
    private fun updateInboxMessage(context: Context, intent: Intent) {
        try {
            // A refresh reloads every inbox message from the database; if the result is empty, the
            // list on screen is kept unchanged.
            when (intent.action) {
                "com.smartech.EVENT_INBOX_REFRESH" -> {
                    val inboxList = SMTAppInboxDatabaseService.getInstance(
                        WeakReference(
                            context
                        )
                    ).getAllInboxMessages(SMTInboxMessageType.INBOX_MESSAGE.value)
                    if (!inboxList.isNullOrEmpty()) {
                        setRecylerViewAdapter(inboxList)
                    }
                }
                else -> {
                    // Click and dismiss broadcasts find their row by matching the
                    // "notification_trid" extra against the adapter's list.
                    val trid = intent.extras?.getString("notification_trid")
                    val inboxMessageItemPos = getInboxItemPosition(trid)
                    // The clicked path passes the position to the adapter even when it is -1,
                    // while the dismissed path acts only on a position that was found.
                    when (intent.action) {
                        "com.smartech.EVENT_PN_CLICKED" -> (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter)?.updateItemStatus(
                            inboxMessageItemPos,
                            "clicked"
                        )
                        "com.smartech.EVENT_PN_DISMISSED" -> {
                            if (inboxMessageItemPos > -1) {
                                // The flag is false here, so no DELETED event is recorded and only
                                // the row is removed.
                                handleInboxDismissEvent(inboxMessageItemPos, false)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    /**
     * Walks the adapter's list and returns the index of the first payload whose trid equals the
     * argument. It returns -1 when the trid is null or empty, when the adapter is not an
     * SMTInboxNotificationAdapter, or when nothing matches. For example, with trids [a, b, c] and
     * "b", the result is 1.
     */
    private fun getInboxItemPosition(trid: String?): Int {
        if (!trid.isNullOrEmpty()) {
            (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter)?.getNotificationList()
                ?.forEachIndexed { index, inboxMessageData ->
                    if (trid == inboxMessageData.smtPayload.trid) {
                        return index
                    }
                }
        }
        return -1
    }

    private fun handleInboxDismissEvent(position: Int, fromSwipe: Boolean) {
        try {
            // Only a swipe records a DELETED event, keyed by tridOriginal; in both cases the row
            // is then removed.
            if (fromSwipe) {
                (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter)?.getItemFromPosition(
                    position
                )?.let {
                    context?.let { context ->
                        SMTAppInboxEventRecorder.getInstance(context)
                            .recordInboxEvent(it.smtPayload.tridOriginal,
                                null,
                                SMTInboxMessageStatus.DELETED.value
                            )
                    }
                }
            }
            (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter)?.removeItemAtPosition(
                position
            )
            (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter)?.let {
                // After the removal, an empty list switches the screen to the empty-state text.
                setMessagesCounts(it.itemCount)
                if (it.getListSize() < 1) {
                    handleEmptyContainerVisibility(true)
                    handleInboxRecyclerContainerVisibility(false)
                }
            }
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    /**
     * The message count is currently not displayed.
     * @param numberOfMessages number of messages received
     */
    private fun setMessagesCounts(numberOfMessages: Int) {
    }

    private fun updateInboxMessageStatusToViewed(
        position: Int,
        inboxMessageData: SMTInboxMessageData
    ) {
        try {
            // A message is marked viewed only if its status converts to a value no higher than
            // DELIVERED. The status changes both through the adapter and on the payload object
            // itself, so the next visibility pass sees "viewed" and a VIEWED event is recorded for
            // that message.
            if (SMTInboxUtility.getIntInboxStatusFromString(inboxMessageData.smtPayload.status) <= SMTInboxMessageStatus.DELIVERED.value) {
                val inboxAdapter = mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter
                inboxAdapter?.updateItemStatus(
                    position,
                    "viewed"
                )
                inboxMessageData.smtPayload.status = "viewed"
                context?.let {
                    SMTAppInboxEventRecorder.getInstance(it)
                        .recordInboxEvent(inboxMessageData.smtPayload.tridOriginal,
                            null,
                            SMTInboxMessageStatus.VIEWED.value
                        )
                }
            }
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    /**
     * Called after the first layout and each time scrolling stops. It marks every row between the
     * first and last visible positions, for example positions 3 through 6 when those are on
     * screen. Without a LinearLayoutManager the range is 0..0. When no row is visible, both find
     * calls return RecyclerView.NO_POSITION (-1), so the loop runs once with -1.
     */
    internal fun updateMessageViewStatus() {
        val recyclerViewLayoutManager = mMessageRecyclerView.layoutManager as? LinearLayoutManager
        val firstVisiblePosition = recyclerViewLayoutManager?.findFirstVisibleItemPosition() ?: 0
        val lastVisiblePosition = recyclerViewLayoutManager?.findLastVisibleItemPosition() ?: 0

        for (position in firstVisiblePosition..lastVisiblePosition) {
            (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter)?.getItemFromPosition(
                position
            )?.let {
                updateInboxMessageStatusToViewed(position, it)
            }
        }
    }
}
