/*
 * Defines both sides of the custom-workout screen. The view renders a workout's name, description,
 * image and exercises, and it reports validation and exit prompts. The presenter receives edits
 * and user actions, is set up for a new, edited or previewed workout, and answers through calls on
 * the view such as setReadonly and showExercises. A no-op View is provided, so a caller can hold a
 * non-null view that ignores every call.
 */
package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.CanFinish
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import io.reactivex.subjects.Subject

interface CustomWorkoutContract {
    interface View : CanFinish {
        fun setupTextWatchers()
        fun setReadonly(readonly: Boolean)
        fun showExercises(exercises: List<LoggedExerciseAccess>, profile: UserProfile)
        fun addExercisesToAdapter(list: List<WorkoutLoggerLoggedExercise>)
        fun showPreviewExercises(exercises: MutableList<LoggedExerciseAccess>, profile: UserProfile)
        /**
         * Exercises as currently held by the view's adapter.
         */
        val adapterExercises: List<LoggedExerciseAccess>
        fun setWorkoutName(workoutName: String?)
        /**
         * hideIfEmpty defaults to false here. Overrides such as NULL may not restate a default in
         * Kotlin, so callers always get it from this declaration.
         */
        fun showWorkoutDescription(workoutDescription: String?, hideIfEmpty: Boolean = false)
        fun showWorkoutImage(workoutImage: String?)
        fun exercisesChanged()
        fun setImageClearVisible(visible: Boolean)
        fun showMissingExercisesMessage()
        fun showEmptyNameMessage()
        fun showExitConfirmation()

        companion object {
            // Every method does nothing and adapterExercises is empty, so calling this object has
            // no visible effect and reading exercises yields zero entries.
            val NULL = object : View {
                override fun setupTextWatchers() = Unit

                override fun setReadonly(readonly: Boolean) = Unit

                override fun showExercises(exercises: List<LoggedExerciseAccess>, profile: UserProfile) = Unit

                override fun addExercisesToAdapter(list: List<WorkoutLoggerLoggedExercise>) = Unit

                override fun showPreviewExercises(exercises: MutableList<LoggedExerciseAccess>, profile: UserProfile) = Unit

                override val adapterExercises: List<LoggedExerciseAccess> = emptyList()

                override fun setWorkoutName(workoutName: String?) = Unit

                override fun showWorkoutDescription(workoutDescription: String?, hideIfEmpty: Boolean) = Unit

                override fun showWorkoutImage(workoutImage: String?) = Unit

                override fun exercisesChanged() = Unit

                override fun setImageClearVisible(visible: Boolean) = Unit

                override fun showMissingExercisesMessage() = Unit

                override fun showEmptyNameMessage() = Unit

                // finish is inherited from CanFinish and is ignored here like every other call.
                override fun finish() = Unit

                override fun showExitConfirmation() = Unit
            }
        }
    }


    interface Presenter : BasePresenter {
        fun onWorkoutIdRequested(): Long
        /**
         * The three setup calls pick the mode. Edit and preview take the id of an existing
         * workout, while a new workout needs none.
         */
        fun setupForNewWorkout()
        fun setupForEdit(workoutId: Long)
        fun setupForPreview(workoutId: Long)
        fun onNameChanged(name: String)
        fun onDescriptionChanged(description: String)

        fun onImageChanged(imgUrl: String?)

        fun onSave()

        fun onDeleteWorkout()

        /**
         * Change notifications arrive as strings on the supplied subject. Pair each start with
         * stopMonitoringChanges to end that observation.
         */
        fun startMonitoringChanges(changesSubject: Subject<String>)
        fun stopMonitoringChanges()
        fun onExitRequested()
        fun onExerciseRequested(exerciseId: String, custom: Boolean)
        fun onStartWorkout()
        fun onNewExercise()
    }
}
