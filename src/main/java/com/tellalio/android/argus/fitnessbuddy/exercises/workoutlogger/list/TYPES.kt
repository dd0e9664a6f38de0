/*
 * View-type codes for the list's four kinds of row, and each value must stay distinct.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

object TYPES {
    const val VIEW_TYPE_EXERCISE_HEADER = 0
    const val VIEW_TYPE_EXERCISE_SET = 1
    const val VIEW_TYPE_EXERCISE_FOOTER = 2
    const val VIEW_TYPE_ADD_NEW_EXERCISE = 3
}
