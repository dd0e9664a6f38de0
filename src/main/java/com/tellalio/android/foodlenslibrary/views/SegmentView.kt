package com.tellalio.android.foodlenslibrary.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.tellalio.android.foodlenslibrary.model.FoodSegment

/**
 * The frame drawn over one segment of the food photo; in delete mode it is tinted red.
 */
class SegmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var foodSegment: FoodSegment? = null

    var mode: SegmentViewMode = SegmentViewMode.NORMAL
        set(value) {
            field = value
            setBackgroundColor(if (value == SegmentViewMode.DELETE) 0x55FF0000 else 0x33FFFFFF)
        }

    init {
        setBackgroundColor(0x33FFFFFF)
    }
}
