package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise

/**
 * One exercise becomes a header, one row per series, then a footer. Three series give 5 items, and
 * none give 2.
 */
fun WorkoutLoggerLoggedExercise.mapToItems() : MutableList<LoggedExerciseItem> =
    mutableListOf<LoggedExerciseItem>().apply {
        add(LoggedExerciseHeaderItem(this@mapToItems))
        addAll(series.map(::LoggedExerciseSetItem))
        add(LoggedExerciseFooterItem(this@mapToItems))
    }
