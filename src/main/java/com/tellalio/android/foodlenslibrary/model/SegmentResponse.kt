/*
 * The recognised foods of a photo segment, with their serving options and nutrition.
 */
package com.tellalio.android.foodlenslibrary.model

/**
 * The foods recognised in one segment of a food photo.
 */
data class SegmentResponse(val foodItems: List<FoodItem> = emptyList()) {

    /**
     * The serving fields are var, but the result view model changes them through copy, so the
     * segment's entries stay unchanged.
     */
    data class FoodItem(
            val name: String,
            val calories: Double,
            var numberOfServings: Double = 1.0,
            val servingSizes: List<ServingSize> = emptyList(),
            var servingSize: ServingSize? = null,
            val id: String = "",
            val nutrition: Map<String, Double> = emptyMap()
    ) {
        data class ServingSize(val unit: String, val servingWeight: Double)
    }
}
