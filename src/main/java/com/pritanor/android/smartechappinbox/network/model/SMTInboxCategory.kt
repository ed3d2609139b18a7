/*
 * A category name with a selected flag. CategoryChipController shows only the categories whose
 * flag is set.
 */
package com.pritanor.android.smartechappinbox.network.model

class SMTInboxCategory(val name: String, val isSelected: Boolean)
