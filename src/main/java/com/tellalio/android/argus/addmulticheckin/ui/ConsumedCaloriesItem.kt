/*
 * Row for a consumed-calories check-in, holding precomputed visibility flags and texts for its
 * name, foods and notes.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import android.view.View
import com.tellalio.android.argus.api.model.ICheckIn

class ConsumedCaloriesItem(
        checkIn: ICheckIn,
        showIcon: Boolean = false,
        val name: String?,
        val foodsVisibility: Int,
        val foodName: CharSequence?,
        val title: CharSequence?,
        val notesVisibility: Int,
        val notesText: CharSequence
) : CheckInItem(CheckInItemViewType.CONSUMED_CALORIES_ITEM, checkIn, showIcon) {

    /**
     * Visible only when the name has at least two characters, so a null or one-character name is
     * hidden.
     */
    val nameVisibility: Int
        get() = if (name != null && name.length > 1) View.VISIBLE else View.GONE
}
