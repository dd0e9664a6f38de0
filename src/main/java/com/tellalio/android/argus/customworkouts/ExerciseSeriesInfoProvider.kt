/*
 * Contract for turning a logged exercise's series into display text.
 */
package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

interface ExerciseSeriesInfoProvider {
    fun provideInfo(exercise: LoggedExerciseAccess): String
}
