/*
 * Row for creating an exercise, defaulting to the create view type with no sub-items.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list.items

import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType

/**
 * Not a data class, so two instances are equal only if they are the same object.
 */
class CreateExerciseListItem(override val id: Any,
                             override val subItems: List<ExerciseListItem> = mutableListOf(),
                             @ExerciseItemViewType.Type override val viewType: Int = ExerciseItemViewType.CREATE_EXERCISE_ITEM) : BaseExerciseListItem {
    override val isCustom: Boolean
        get() = false
}
