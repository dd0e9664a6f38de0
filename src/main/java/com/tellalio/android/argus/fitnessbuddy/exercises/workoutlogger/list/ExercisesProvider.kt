/*
 * Supplies the logged exercise models on screen; the adapter returns one per header row.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

interface ExercisesProvider {
    fun provideExercises(): List<LoggedExerciseAccess>?
}
