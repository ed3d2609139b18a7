/*
 * An abstract scroll listener for a list with a vertical LinearLayoutManager. Subclasses report
 * the loading and last-page state and receive the callbacks. onScrolled reports on every call
 * whether the list can scroll either way. It asks for more items only on a downward scroll that
 * has reached the last adapter position.
 */
package com.pritanor.android.smartechappinbox.views.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for more items when the user scrolls down to the last row, unless a load is running or the
 * last page is shown; after every scroll or layout it tells whether the list can scroll at all.
 */
abstract class PaginationListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    abstract fun isLoading(): Boolean
    abstract fun isLastPage(): Boolean
    abstract fun loadMoreItems()
    abstract fun isRecylerViewScrollable(scrollable: Boolean)
    /**
     * It receives every scroll-state change, after RecyclerView's own handling.
     */
    abstract fun onScrollStateChangedRecyclerView(recyclerView: RecyclerView, newState: Int)

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        onScrollStateChangedRecyclerView(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // This is checked on every onScrolled call, including ones with no movement, so it can
        // change as rows are added or removed.
        isRecylerViewScrollable(recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1))
        // Only a downward scroll (dy > 0) counts. With 20 items, a last visible position of 19
        // meets itemCount - 1 and triggers a load.
        if (dy > 0 && !isLoading() && !isLastPage() &&
            layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1
        ) {
            loadMoreItems()
        }
    }
}
