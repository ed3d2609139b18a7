/*
 * A swipe callback for RecyclerView rows. It allows no dragging and only right swipes, which it
 * passes on to SMTSwipeControllerActions by adapter position. While a row is being swiped, it
 * draws the icon in the middle of the uncovered area behind it.
 */
package com.pritanor.android.smartechappinbox.utility

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Rows are swiped to the right only; the icon is drawn in the space the row uncovers. */
class SMTRecyclerSwipeController(
    private val actions: SMTSwipeControllerActions,
    private val icon: Drawable
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

    /**
     * Returning false means dragging never moves a row.
     */
    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition can be RecyclerView.NO_POSITION (-1) when the row's data has just
        // changed, so the actions must expect it.
        actions.onRightSwiped(viewHolder.adapterPosition)
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val row = viewHolder.itemView
        // The icon is drawn only once the uncovered strip is wider than the icon itself.
        if (dX > icon.intrinsicWidth) {
            // Centred vertically: a row at top 100 with height 200 and a 48 px icon gives top =
            // 100 + 76 = 176.
            val top = row.top + (row.height - icon.intrinsicHeight) / 2
            // Centred in the uncovered strip: with dX 200 and a 48 px icon, left = row.left + 76.
            val left = row.left + (dX.toInt() - icon.intrinsicWidth) / 2
            icon.setBounds(left, top, left + icon.intrinsicWidth, top + icon.intrinsicHeight)
            icon.draw(c)
        }
        // super moves the row by dX. The icon is drawn first, so it sits under the row.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
