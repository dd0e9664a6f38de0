/*
 * Defines the workout details screen's contract. The presenter receives a workout's exercise
 * entries with a Context through fetchExercises and handles starting the workout. The view is
 * given a list of Exercise records and the workout's details data to display.
 */
package com.tellalio.android.argus.fitnessbuddy.workout_details

import android.content.Context

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.CanFinish
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModelJson

interface WorkoutDetailsContract {

    interface Presenter : BasePresenter {
        fun fetchExercises(exercises: List<WorkoutExercisesDataModelJson>, context: Context)
        fun onStartWorkout()
    }

    interface View : CanFinish {
        fun setExercises(exercises: List<Exercise>)
        fun updateView(workoutDetailsData: WorkoutDetailsDataModelJson)
        companion object {
            // Every View method is a no-op here, so a presenter holding this after detaching can
            // keep calling it without null checks.
            val NULL = object: View {
                override fun finish() {}
                override fun setExercises(exercises: List<Exercise>) {}
                override fun updateView(workoutDetailsData: WorkoutDetailsDataModelJson) {}
            }
        }
    }
}
