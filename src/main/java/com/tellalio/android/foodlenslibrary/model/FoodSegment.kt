package com.tellalio.android.foodlenslibrary.model

/**
 * A region of the food photo, in fractions of the photo's width and height. It has categories
 * once the foods in it have been recognised.
 */
data class FoodSegment(
        val id: String,
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
        val foodItems: List<SegmentResponse.FoodItem> = emptyList()
) {
    val hasCategories: Boolean
        get() = foodItems.isNotEmpty()
}
