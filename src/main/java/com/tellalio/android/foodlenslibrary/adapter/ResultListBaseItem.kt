package com.tellalio.android.foodlenslibrary.adapter

import com.tellalio.android.foodlenslibrary.model.FoodSegment
import com.tellalio.android.foodlenslibrary.model.SegmentResponse

/**
 * A row of the result list: a food already picked for the log, or a food recognised in a segment
 * that can be picked.
 */
abstract class ResultListBaseItem {
    abstract val food: SegmentResponse.FoodItem
}

/**
 * A food picked for the log, with the segment it was recognised in.
 */
data class SelectedFood(val underlyingFoodLog: SegmentResponse.FoodItem, val segment: FoodSegment?)

/**
 * A food recognised in a segment.
 */
data class RecognizedFood(val foodItem: SegmentResponse.FoodItem, val segment: FoodSegment?)

class ResultListSelectedFoodItem(val item: SelectedFood) : ResultListBaseItem() {
    override val food: SegmentResponse.FoodItem
        get() = item.underlyingFoodLog
}

class ResultListFoodItem(val item: RecognizedFood) : ResultListBaseItem() {
    override val food: SegmentResponse.FoodItem
        get() = item.foodItem
}
