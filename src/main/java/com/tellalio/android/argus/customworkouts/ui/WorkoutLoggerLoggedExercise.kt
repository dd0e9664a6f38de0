package com.tellalio.android.argus.customworkouts.ui

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

/**
 * An exercise on the workout logger screen with its rows, each pairing a series with the one
 * logged the last time.
 */
class WorkoutLoggerLoggedExercise(
    val exercise: LoggedExerciseAccess,
    series: List<WorkoutLoggerLoggedSeries>
) {

    val series: MutableList<WorkoutLoggerLoggedSeries> = series.toMutableList()

    val name: String
        get() = exercise.name

    fun isSeriesEmpty(): Boolean = exercise.isSeriesEmpty()

    /** Adds the series to the exercise and a row for it, with no previous series. */
    fun addSeries(loggedSeries: LoggedSeries) {
        exercise.addSeries(loggedSeries)
        series.add(WorkoutLoggerLoggedSeries(exercise.id, exercise.type, loggedSeries, null))
    }

    /** Series brought back from an earlier log start unticked. */
    fun turnOffLogForSeries() {
        exercise.loggedSeries.forEach { it.isLog = false }
    }

    fun hasFilledPreviousSeries(): Boolean = series.any { it.hasPreviousSeriesFilled() }

    /** When the previous series were logged, or null when there are none. */
    fun hasFilledPreviousTimeStamp(): Long? =
        series.filter { it.hasPreviousSeriesFilled() }.map { it.previous!!.timestamp }.maxOrNull()
}
