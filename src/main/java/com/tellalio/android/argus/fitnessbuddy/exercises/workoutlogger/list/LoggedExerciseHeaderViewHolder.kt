/*
 * Finds the header row's views: the exercise name, the column labels the adapter shows or hides by
 * exercise type, and the delete, confirm and mask views used for swipe deletion.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellalio.android.argus.exercises.R
import java.util.concurrent.atomic.AtomicReference

class LoggedExerciseHeaderViewHolder(val view: View) : LoggedExerciseViewHolder(view) {
    val exerciseName: TextView = view.findViewById(R.id.exerciseName)

    val prevHeader: TextView = view.findViewById(R.id.loggedExercisePrev)

    val weightHeader: TextView = view.findViewById(R.id.loggedExerciseWeight)

    val separatorHeader: View = view.findViewById(R.id.loggedExerciseX)

    val repsHeader: View = view.findViewById(R.id.loggedExerciseReps)

    val timeHeader: View = view.findViewById(R.id.loggedExerciseTime)

    val logHeader: View = view.findViewById(R.id.loggedExerciseLog)

    val notesHeader: View = view.findViewById(R.id.loggedExerciseNotes)

    val restHeader: View = view.findViewById(R.id.loggedExerciseRest)

    val deleteIcon: View = view.findViewById(R.id.exerciseDeleteIcon)

    val confirmDeleteIcon: View = view.findViewById(R.id.exerciseConfirmDelete)

    val swipeContainer: ViewGroup = view.findViewById(R.id.exerciseSwipeContainer)

    val confirmMask: View = view.findViewById(R.id.exerciseDeleteMask)

    /**
     * Builds a new DeletableItem on each call: the swipe container slides, deleteIcon opens the
     * confirmation, confirmDeleteIcon confirms and confirmMask closes on touch. Items built with
     * the same reference close each other.
     */
    fun asDeletable(margin: Float, reference: AtomicReference<ClosableView?>) : DeletableItem<LoggedExerciseViewHolder, LoggedExerciseItem> {
        return object : DeletableItem<LoggedExerciseViewHolder, LoggedExerciseItem>(reference) {
            override fun swipeMargin(): Float = margin
            override fun deleteView() = deleteIcon
            override fun confirmDeleteView() = confirmDeleteIcon
            override fun confirmDeleteMaskView() = confirmMask
            override fun swipeView(): View = swipeContainer
        }
    }
}
