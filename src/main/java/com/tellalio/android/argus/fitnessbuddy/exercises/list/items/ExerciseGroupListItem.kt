/*
 * Group row with a title, image and a mutable list of nested exercise rows, plus expansion state
 * that GroupExpandingAction changes in place.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list.items

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType

data class ExerciseGroupListItem(override val id: Any,
                                 val title: String,
                                 val image: String,
                                 override val subItems: MutableList<ExerciseListItem> = mutableListOf(),
                                 @ExerciseItemViewType.Type override val viewType: Int = ExerciseItemViewType.GROUP_ITEM,
                                 override val isCustom: Boolean) : BaseExerciseListItem {
    /**
     * Declared outside the constructor, so these fields are left out of equals, hashCode and copy.
     */
    var isExpanded: Boolean = false
    var showArrow: Boolean = false
    /**
     * Starts with the closed background to match isExpanded being false.
     */
    var background: Int = R.drawable.exercise_group_item_background_closed
}
