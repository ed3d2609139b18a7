/*
 * Fills the view's chip group with one text chip per category that is marked as selected.
 */
package com.pritanor.android.smartechappinbox.categorychips

import android.app.Activity
import android.view.View
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory

object CategoryChipController {
    /** Adds a chip to the view's chip group for each chosen category. */
    fun initCategory(activity: Activity, view: View, categories: ArrayList<SMTInboxCategory>) {
        val chipGroup = view.findViewById<ChipGroup>(R.id.chipGroup)
        // Unselected categories are skipped. Chips are appended to whatever the group already
        // holds, and nothing is removed first.
        categories.filter { it.isSelected }.forEach { chipGroup.addView(Chip(activity).apply { text = it.name }) }
    }
}
