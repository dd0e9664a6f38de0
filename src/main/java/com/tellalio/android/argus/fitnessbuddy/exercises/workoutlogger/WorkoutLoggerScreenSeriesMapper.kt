/*
 * Defines how stored LoggedSeries become screen series for one exercise. Each screen series can be
 * paired with the series from an earlier workout. The list form maps two lists position by
 * position, so the previous list may be missing.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

interface WorkoutLoggerScreenSeriesMapper {

    fun map(
        loggedSeries: LoggedSeries,
        loggedExercise: LoggedExerciseAccess
    ): WorkoutLoggerLoggedSeries

    fun map(
        loggedSeries: LoggedSeries,
        previousLoggedSeries: LoggedSeries?,
        loggedExercise: LoggedExerciseAccess
    ): WorkoutLoggerLoggedSeries

    fun map(
        loggedSeries: List<LoggedSeries>,
        previousLoggedSeries: List<LoggedSeries>?,
        loggedExercise: LoggedExerciseAccess
    ): List<WorkoutLoggerLoggedSeries>

}
