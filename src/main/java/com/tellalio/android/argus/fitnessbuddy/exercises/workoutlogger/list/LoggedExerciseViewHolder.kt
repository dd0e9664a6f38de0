/*
 * Common base type for every row holder in the workout logger list.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class LoggedExerciseViewHolder( view: View) : RecyclerView.ViewHolder(view) {

}
