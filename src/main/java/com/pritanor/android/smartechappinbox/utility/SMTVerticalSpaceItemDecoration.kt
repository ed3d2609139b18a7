/*
 * Adds a fixed gap, in pixels, below each RecyclerView row.
 */
package com.pritanor.android.smartechappinbox.utility

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves the given height, in pixels, below every row. */
class SMTVerticalSpaceItemDecoration(private val verticalSpaceHeight: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Top, left and right stay 0. The last row also gets the gap, so the list ends with a
        // space of the same height.
        outRect.bottom = verticalSpaceHeight
    }
}
