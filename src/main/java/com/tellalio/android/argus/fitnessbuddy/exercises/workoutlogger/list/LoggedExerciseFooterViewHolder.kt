/*
 * Holds the footer's new-set button; the adapter adds a series to that row's exercise on click.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View
import com.tellalio.android.argus.exercises.R

class LoggedExerciseFooterViewHolder(val view: View) : LoggedExerciseViewHolder(view) {
    val newSetButton : View = view.findViewById(R.id.loggedExerciseNewSet)
}
