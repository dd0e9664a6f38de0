/*
 * Fills a ChipGroup with one chip per tag item and shows a separate empty view when there are
 * none. loadItems replaces the stored list and calls notifyItemsChanged, which removes all
 * existing chips and inflates new ones, so every call rebuilds the group from scratch. Every chip
 * triggers the same click callback, which receives no item.
 */
package com.tellalio.android.argus.heart_rate_details

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View

import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible

import com.tellalio.android.argus.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class HeartRateDetailsTagChipGroupAdapter(
    val chipGroup: ChipGroup,
    val emptyView: View,
    private val items: MutableList<TagItem> = mutableListOf(),
    private val onItemClick: () -> Unit
) {

    fun loadItems(items: List<TagItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyItemsChanged()
    }

    fun notifyItemsChanged() {
        chipGroup.removeAllViews()
        items.forEach { tagItem ->
            val chip = LayoutInflater.from(chipGroup.context).inflate(
                R.layout.view_heart_rate_details_tag,
                chipGroup,
                false
            ) as Chip

            chip.text = tagItem.text

            // A tag with a color resource gets its text and stroke in that color and a background
            // of the same color at alpha 80 out of 255, about 31 percent opacity. Tags without one
            // keep the layout's styling.
            tagItem.color?.let { colorRes ->
                val color = chipGroup.resources.getColor(colorRes, chipGroup.context.theme)
                val backgroundColor = ColorUtils.setAlphaComponent(color, 80)
                chip.chipBackgroundColor = ColorStateList.valueOf(backgroundColor)
                chip.setTextColor(color)
                chip.setChipStrokeColorResource(colorRes)
            }

            chip.setOnClickListener {
                onItemClick()
            }

            chipGroup.addView(chip)
        }

        // Runs after the loop, so an empty list leaves the group cleared and the empty view
        // visible.
        emptyView.isVisible = items.isEmpty()
    }
}
