/*
 * Implements the series mapping by reducing every overload to the single-series form. That form
 * clears weight for some exercise types and keeps a previous series only if it was logged.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries
import com.tellalio.android.argus.fitnessbuddy.common.collections.Collections
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

class WorkoutLoggerScreenSeriesMapperImpl : WorkoutLoggerScreenSeriesMapper {

    /**
     * Same as the three-argument form with no previous series.
     */
    override fun map(loggedSeries: LoggedSeries, loggedExercise: LoggedExerciseAccess): WorkoutLoggerLoggedSeries {
        return map(loggedSeries, null, loggedExercise)
    }

    override fun map(loggedSeries: List<LoggedSeries>, previousLoggedSeries: List<LoggedSeries>?, loggedExercise: LoggedExerciseAccess): MutableList<WorkoutLoggerLoggedSeries> {
        // Pairs current and previous series through Collections.zipWithNulls, and each pair is
        // mapped on its own.
        return Collections.zipWithNulls(loggedSeries, previousLoggedSeries)
            .map { map(it.first, it.second, loggedExercise) }
            .toMutableList()
    }

    override fun map(
        loggedSeries: LoggedSeries,
        previousLoggedSeries: LoggedSeries?,
        loggedExercise: LoggedExerciseAccess
    ): WorkoutLoggerLoggedSeries {

        // Exercise types 2 and 0 carry no weight
        val employedLoggedSeries = loggedSeries.also {
            if (loggedExercise.type == 2) {
                it.weight = null
            } else if (loggedExercise.type == 0) {
                it.weight = null
            }
        }

        // A previous series with isLog false, such as a padded one from the presenter, is dropped
        // to null.
        val actualPreviousLoggedSeries = previousLoggedSeries
            ?.takeIf { pre -> pre.isLog }

        return WorkoutLoggerLoggedSeries(
            loggedExercise.id,
            loggedExercise.type,
            employedLoggedSeries,
            actualPreviousLoggedSeries
        )
    }

}
