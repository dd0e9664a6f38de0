/*
 * Holds the data for one row of the exercise list: a display title, an optional image, the backing
 * exercise, a view type and any nested sub-items.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list.items

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType

/**
 * bottomMargin, background and count are var and can change after construction; background
 * defaults to the middle group-item drawable and subItems to an empty list.
 */
class ExerciseListItem(
        override val id: Any,
        val title: String,
        val image: String?,
        val exercise: ExerciseAccess,
        @ExerciseItemViewType.Type override val viewType: Int,
        var bottomMargin: Int? = null,
        var background: Int = R.drawable.exercise_group_item_background_middle,
        override val subItems: List<ExerciseListItem> = ArrayList(),
        override val isCustom: Boolean,
        var count: Int = 0) : BaseExerciseListItem
