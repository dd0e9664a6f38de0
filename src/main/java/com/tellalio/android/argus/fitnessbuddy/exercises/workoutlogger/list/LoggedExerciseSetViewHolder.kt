/*
 * Holds the child views of one logged exercise set row and can wrap itself for swipe-to-delete
 * handling. Each view is looked up by id once, when the holder is built, so binding code can reuse
 * the same fields. `asDeletable` returns a `DeletableItem` that answers every view query with one
 * of these fields. It also hands the supplied `AtomicReference` straight to the `DeletableItem`
 * constructor.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.tellalio.android.argus.exercises.R

import hell.views.CheckableImageView

import java.util.concurrent.atomic.AtomicReference

class LoggedExerciseSetViewHolder(
    val view: View
) : LoggedExerciseViewHolder(view) {
    /**
     * These ids must exist in the inflated layout, because each field has a non-null type and a
     * missing view fails construction.
     */
    val set: TextView = view.findViewById(R.id.loggedExerciseSet)
    val prev: TextView = view.findViewById(R.id.loggedExercisePrev)
    val weight: EditText = view.findViewById(R.id.loggedExerciseWeight)
    val reps: EditText = view.findViewById(R.id.loggedExerciseReps)
    val rest: EditText = view.findViewById(R.id.loggedExerciseRest)
    val time: EditText = view.findViewById(R.id.loggedExerciseTime)
    val notes: ImageView = view.findViewById(R.id.loggedExerciseNotes)
    val log: CheckableImageView = view.findViewById(R.id.loggedExerciseLog)
    val separator: TextView = view.findViewById(R.id.loggedExerciseX)
    val deleteButton: View = view.findViewById(R.id.loggedExerciseDeleteIcon)
    val confirmDeleteButton: View = view.findViewById(R.id.loggedExerciseRowConfirmDelete)
    val root: ViewGroup = view.findViewById(R.id.loggedExerciseSetRoot)
    val confirmMask: View = view.findViewById(R.id.loggedExerciseSetConfirmMask)

    /**
     * Builds a new anonymous object on every call, and `swipeMargin` returns `margin` exactly as
     * given.
     */
    fun asDeletable(margin: Float, reference: AtomicReference<ClosableView?>):DeletableItem<LoggedExerciseViewHolder, LoggedExerciseItem> = object:
        DeletableItem<LoggedExerciseViewHolder, LoggedExerciseItem>(reference) {
        override fun swipeMargin(): Float {
            return margin
        }
        override fun deleteView(): View {
            return deleteButton
        }
        override fun confirmDeleteView(): View {
            return confirmDeleteButton
        }

        override fun confirmDeleteMaskView(): View {
            return confirmMask
        }
        // The swiped view is the inner `root` group, not the holder's whole `view`.
        override fun swipeView(): View {
            return root
        }

    }
}
