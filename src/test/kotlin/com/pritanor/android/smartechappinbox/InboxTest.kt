/*
 * Hosts the Smartech inbox fragment inside MainActivity and checks what it shows against the inbox
 * database. Messages arrive either as data pushes through the app's messaging service or by direct
 * insertion. The tests then drive the fragment through its toolbar menu, pull to refresh, load
 * more, swipes and local broadcasts, reading the list as trids from the adapter, newest first.
 * Hooks that have no public trigger are reached by reflection.
 */
package com.pritanor.android.smartechappinbox

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.messaging.RemoteMessage
import com.ixvarel.App.MainActivity
import com.ixvarel.App.pushNotification.AppMessagingService
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService
import com.pritanor.android.smartechappinbox.viewholders.SMTBigImageViewHolder
import com.pritanor.android.smartechappinbox.viewholders.SMTCarouselViewHolder
import com.pritanor.android.smartechappinbox.viewholders.SMTSimpleViewHolder
import com.pritanor.android.smartechappinbox.views.adapter.SMTInboxNotificationAdapter
import com.pritanor.android.smartechappinbox.views.fragment.SMTInboxFragment
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InboxTest {
    private lateinit var activity: MainActivity
    private lateinit var fragment: SMTInboxFragment

    @Before
    fun start() {
        // LocalBroadcastManager hands receivers the Application it was made with; Robolectric makes one per test.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call starts the messaging service anew and sends a Smartech payload with the given
     * trid, display type and category.
     */
    private fun push(trid: String, type: String, category: String) =
        Robolectric.setupService(AppMessagingService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("smtPayload", """{"trid":"$trid","type":"$type","category":"$category","title":"Title $trid","body":"Body"}""")
        }))

    /**
     * Pushed in this order, so the list shows t-3, t-2, t-1.
     */
    private fun pushThree() {
        push("t-1", "simple", "News")
        push("t-2", "image", "Offers")
        push("t-3", "carousel", "News")
    }

    /** Hosts the inbox in MainActivity, as an app that embeds it does. */
    private fun showInbox() {
        fragment = SMTInboxFragment()
        // commitNow attaches the fragment synchronously, and idling then runs posted work such as
        // the first load.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)
    private val list get() = view<RecyclerView>(R.id.notifications_list)
    private val adapter get() = list.adapter as SMTInboxNotificationAdapter
    /**
     * The list as shown, identified by each payload's trid.
     */
    private val trids get() = adapter.getNotificationList().map { it.smtPayload.trid }
    private val database get() = SMTAppInboxDatabaseService.getInstance(WeakReference(activity))
    /**
     * Reads the status stored in the database rather than the adapter's copy, to see what was
     * persisted.
     */
    private fun storedStatus(trid: String) =
        database.getAllInboxMessages(1).find { it.smtPayload.trid == trid }?.smtPayload?.status

    private fun pullToRefresh() {
        // No public call fires SwipeRefreshLayout's listener, so the registered one is read from
        // its private field and called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(view<SwipeRefreshLayout>(R.id.swiperefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    private fun broadcast(action: String, trid: String? = null) {
        // The trid extra is sent even when null, and idling lets the receiver run.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(action).putExtra("notification_trid", trid))
        idle()
    }

    @Test
    fun listsStoredMessagesByTypeWithLoadingDialogAndEmptyState() {
        showInbox()
        // Before any push, the empty state is visible and a loading dialog has been shown and then
        // dismissed.
        assertEquals(View.VISIBLE, view<TextView>(R.id.txtDataNotAvailableView).visibility)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowDialog.getShownDialogs().isNotEmpty())

        pushThree()
        // Pushes made after the fragment is up still reach the list once the looper runs.
        idle()
        assertEquals(listOf("t-3", "t-2", "t-1"), trids)
        assertEquals(View.GONE, view<TextView>(R.id.txtDataNotAvailableView).visibility)
        // Each type gets its own row holder: carousel, image to big image, and simple to the plain
        // row, whose first child shows the title.
        assertTrue(list.findViewHolderForAdapterPosition(0) is SMTCarouselViewHolder)
        assertTrue(list.findViewHolderForAdapterPosition(1) is SMTBigImageViewHolder)
        val row = list.findViewHolderForAdapterPosition(2) as SMTSimpleViewHolder
        assertEquals("Title t-1", ((row.view as LinearLayout).getChildAt(0) as TextView).text)
    }

    @Test
    fun categoryFilterRefreshAndLoadMoreFollowTheDatabase() {
        pushThree()
        showInbox()
        // The toolbar option opens the category popup, whose check boxes follow database category
        // order, News before Offers.
        view<View>(R.id.toolbar_option_menu).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val options = popup.contentView as LinearLayout
        assertEquals(listOf("News", "Offers"), (0 until options.childCount).map { (options.getChildAt(it) as CheckBox).text })
        (options.getChildAt(1) as CheckBox).performClick()
        // Checking Offers filters at once to its single message and shows a single Offers chip;
        // the next click unchecks it and restores the full list.
        assertEquals(listOf("t-2"), trids)
        val chips = view<ChipGroup>(R.id.chipGroup)
        assertEquals(listOf("Offers"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text })
        (options.getChildAt(1) as CheckBox).performClick()

        // Inserted directly with no broadcast, so it appears only after pull to refresh.
        database.insertInboxMessage(JSONObject("""{"trid":"t-4","type":"gif","category":"News"}"""))
        pullToRefresh()
        assertEquals(listOf("t-4", "t-3", "t-2", "t-1"), trids)

        (5..12).forEach { database.insertInboxMessage(JSONObject("""{"trid":"t-$it","type":"audio"}""")) }
        // Eight more messages make 12 in all. Refresh keeps the page count of 10, and load more
        // raises it to 20, which returns all 12.
        pullToRefresh()
        assertEquals(10, adapter.getListSize())
        view<Button>(R.id.btnLoadMore).performClick()
        assertEquals(12, adapter.getListSize())
    }

    @Test
    fun swipeDeletesARowAndRowsOnScreenAreViewedOnce() {
        pushThree()
        ShadowLog.clear()
        showInbox()
        // Showing the inbox marks every visible row as viewed in the database.
        assertEquals(listOf("viewed", "viewed", "viewed"), trids.map { storedStatus(it) })
        // Running the check again logs no new events: three rows give three log entries in all.
        fragment.updateMessageViewStatus()
        assertEquals(3, ShadowLog.getLogsForTag("SMTAppInboxEventRecorder").size)

        // The swipe handler is the ItemTouchHelper among the list's decorations, and its private
        // callback is read by reflection.
        val swipeHelper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        (callback.get(swipeHelper) as ItemTouchHelper.Callback)
            .onSwiped(list.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.RIGHT)
        // Swiping row 1 removes t-2 from the list and logs its inbox event.
        assertEquals(listOf("t-3", "t-1"), trids)
        assertTrue(ShadowLog.getLogsForTag("SMTAppInboxEventRecorder").last().msg.startsWith("Inbox event 4 for t-2"))
        // A refresh from the database still omits t-2, so the delete was stored.
        pullToRefresh()
        assertEquals(listOf("t-3", "t-1"), trids)
    }

    @Test
    fun broadcastsActOnTheListShown() {
        pushThree()
        showInbox()
        broadcast("com.smartech.EVENT_PN_CLICKED", "t-2")
        // A click broadcast updates the row's status in place.
        assertEquals("clicked", adapter.getItemFromPosition(1)!!.smtPayload.status)
        // A dismiss broadcast drops t-3 from the shown list only; the later refresh brings it back
        // from the database.
        broadcast("com.smartech.EVENT_PN_DISMISSED", "t-3")
        assertEquals(listOf("t-2", "t-1"), trids)

        database.insertInboxMessage(JSONObject("""{"trid":"t-4","type":"simple"}"""))
        broadcast("com.smartech.EVENT_INBOX_REFRESH")
        assertEquals(listOf("t-4", "t-3", "t-2", "t-1"), trids)
        // Setting this status straight in the database does not remove rows: all four are still
        // listed after the refresh.
        listOf("t-1", "t-2", "t-3", "t-4").forEach { database.updateMessageStatus(it, 4) }
        broadcast("com.smartech.EVENT_INBOX_REFRESH")
        assertEquals(4, adapter.getListSize())
    }
}
