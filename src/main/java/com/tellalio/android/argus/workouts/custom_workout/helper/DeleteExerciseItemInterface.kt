package com.tellalio.android.argus.workouts.custom_workout.helper

/** Told after an exercise row at the position was deleted from the list. */
interface DeleteExerciseItemInterface {
    fun onDeleteItem(position: Int)
}
