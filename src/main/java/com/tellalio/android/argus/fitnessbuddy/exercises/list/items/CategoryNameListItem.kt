/*
 * Header row carrying a category title, defaulting to the category-name view type with no
 * sub-items.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list.items

import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType

/**
 * As a data class, equality compares id, title, subItems and viewType.
 */
data class CategoryNameListItem(override val id: Any,
                                val title: String,
                                override val subItems: List<ExerciseListItem> = mutableListOf(),
                                @ExerciseItemViewType.Type override val viewType: Int = ExerciseItemViewType.CATEGORY_NAME_ITEM) : BaseExerciseListItem {
    /**
     * Computed getter, so a header is never custom.
     */
    override val isCustom: Boolean
        get() = false
}
