/*
 * Row for a group of foods logged together. It holds the food items, the group's remote id and
 * precomputed display texts and visibilities.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import android.view.View
import com.tellalio.android.argus.api.model.FoodItem
import com.tellalio.android.argus.api.model.ICheckIn

class MultiFoodCheckInItem(
        baseCheckIn: ICheckIn,
        val foodItems: List<FoodItem>,
        showIcon: Boolean = false,
        val name: String?,
        val foodsVisibility: Int,
        val foodName: CharSequence?,
        val title: CharSequence?,
        val notesVisibility: Int,
        val notesText: CharSequence,
        val groupRemoteId: String
) : CheckInItem(CheckInItemViewType.MULTI_FOOD_ITEM, baseCheckIn, showIcon) {

    /**
     * Tags come from the first food item only. With no food items, the check-in's own tags are
     * used instead.
     */
    override val tags: List<String>
        get() = if (foodItems.isEmpty()) super.tags else foodItems.first().tags

    /**
     * Visible only when the name has at least two characters.
     */
    val nameVisibility: Int
        get() = if (name != null && name.length > 1) View.VISIBLE else View.GONE
}
