/*
 * Turns a workout's details into a list of logged exercises; implementations decide how each
 * exercise and its series are resolved.
 */
package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

interface WorkoutReader {
    fun readExercises(workout: WorkoutDetailsDataModel): List<LoggedExerciseAccess>
    fun readLegacyWorkoutExercise(input: WorkoutDetailsDataModel): List<LoggedExerciseAccess>
}
