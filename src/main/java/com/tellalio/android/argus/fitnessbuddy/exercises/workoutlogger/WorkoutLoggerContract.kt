/*
 * Defines what the workout logger presenter may ask of its view, and the two ways the presenter
 * accepts new exercises. The view holds preloaded LoggedExerciseAccess items and shows
 * WorkoutLoggerLoggedExercise rows. NULL is a do-nothing view that can stand in when no real view
 * is attached.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

interface WorkoutLoggerContract {
    interface View {

        /**
         * A mutable list that the presenter side can read or replace.
         */
        var preloadedExercises: List<LoggedExerciseAccess>

        fun setEditable(editable: Boolean)
        fun addExercises(exercises : List<WorkoutLoggerLoggedExercise>)
        fun addExercise(exercise: WorkoutLoggerLoggedExercise)
        fun removeExercise(exercise: WorkoutLoggerLoggedExercise)
        fun setupAdapter(userProfile: UserProfile)
        fun makeToast(message: String)
        /**
         * Matches against LoggedExerciseAccess, not the wrapped screen item.
         */
        fun containsExercise(exercise: LoggedExerciseAccess): Boolean
        /**
         * A read-only flag exposed by the view. The NULL view reports false.
         */
        val withJustCreatedWorkout: Boolean

        /**
         * Every call on NULL does nothing. containsExercise always returns false, and
         * preloadedExercises starts empty but can be set.
         */
        object NULL : View {

            override var preloadedExercises: List<LoggedExerciseAccess> = emptyList()

            override fun makeToast(message: String) {}
            override fun addExercises(exercises: List<WorkoutLoggerLoggedExercise>) {}
            override fun addExercise(exercise: WorkoutLoggerLoggedExercise) {}
            override fun removeExercise(exercise: WorkoutLoggerLoggedExercise) {}
            override fun setEditable(editable: Boolean) {}
            override fun setupAdapter(userProfile: UserProfile) {}
            override fun containsExercise(exercise: LoggedExerciseAccess): Boolean = false
            override val withJustCreatedWorkout: Boolean = false
        }
    }

    /**
     * Extends BasePresenter, so it also carries that interface's lifecycle members.
     */
    interface Presenter : BasePresenter {
        fun addExercise(exercise: Exercise)
        /**
         * Overload for exercises that are already LoggedExerciseAccess, next to the built-in
         * Exercise form.
         */
        fun addExercise(exercise: LoggedExerciseAccess)
    }
}
