/*
 * Row for a single food entry. It pairs the base check-in with one FoodItem and holds precomputed
 * texts and visibilities.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import android.view.View
import com.tellalio.android.argus.api.model.FoodItem
import com.tellalio.android.argus.api.model.ICheckIn

class FoodCheckInItem(
        baseCheckIn: ICheckIn,
        val foodItem: FoodItem,
        showIcon: Boolean = false,
        val name: String?,
        val foodsVisibility: Int,
        val foodName: CharSequence?,
        val title: CharSequence?,
        val notesVisibility: Int,
        val notesText: CharSequence
) : CheckInItem(CheckInItemViewType.FOOD_ITEM, baseCheckIn, showIcon) {

    /**
     * Tags come from the food item, not from the check-in.
     */
    override val tags: List<String>
        get() = foodItem.tags

    /**
     * Visible only for names of two or more characters.
     */
    val nameVisibility: Int
        get() = if (name != null && name.length > 1) View.VISIBLE else View.GONE
}
