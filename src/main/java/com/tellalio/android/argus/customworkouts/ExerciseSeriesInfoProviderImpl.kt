/*
 * Builds a text summary of an exercise's logged series. The result is a plain set count, a set
 * count times a shared reps or seconds value, or one line per set when values differ between
 * neighbouring sets. hasDuration becomes true when some series has a null duration, and hasReps
 * when some series has null reps; together they pick which form is returned.
 */
package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

class ExerciseSeriesInfoProviderImpl : ExerciseSeriesInfoProvider {
    override fun provideInfo(exercise: LoggedExerciseAccess): String {
        val allSeries = exercise.loggedSeries

        var hasDuration = false
        var hasReps = false

        for (series in allSeries) {
            if (series.duration == null) {
                hasDuration = true
            }
            if (series.reps == null) {
                hasReps = true
            }
        }

        var expectedReps: Int? = null
        var hasDifferentReps = false
        // Some series lack a duration and some lack reps, so only the count is shown, e.g. 3
        // series give "3 sets".
        if (hasDuration && hasReps) {
            val size = allSeries.size
            return "$size ${getSets(size)}"
        } else {
            expectedReps = if (allSeries.size > 0 && allSeries[0].reps != null) {
                allSeries[0].reps
            } else {
                0
            }
            // Only neighbouring pairs where both reps are set are compared; any differing pair,
            // e.g. reps 10 then 12, leads to the per-set listing.
            for (i in 1 until allSeries.size) {
                if (allSeries[i - 1].reps != null && allSeries[i].reps != null) {
                    if (allSeries[i - 1].reps != allSeries[i].reps) {
                        hasDifferentReps = true
                        expectedReps = allSeries[i].reps!!
                    }
                }
            }
        }

        if (hasDifferentReps) {
            return printRepsPerEachSet(allSeries)
        }
        // Reached when every series has reps, all neighbours match and some duration is null, e.g.
        // three series of 10 reps give "3 sets x 10 reps".
        if (!hasDifferentReps && hasDuration) {
            return "${allSeries.size} ${getSets(allSeries.size)} x $expectedReps reps"
        }

        var expectedDuration: Int? = if (allSeries.size > 0 && allSeries[0].duration != null) {
            allSeries[0].duration
        } else {
            0
        }
        var hasDifferentDuration = false

        for (i in 1 until allSeries.size) {
            if (allSeries[i - 1].duration != null && allSeries[i].duration != null) {
                if (allSeries[i - 1].duration != allSeries[i].duration) {
                    hasDifferentDuration = true
                    expectedDuration = allSeries[i].duration!!
                }
            }
        }
        if (hasDifferentDuration) {
            return printDurationPerEachSet(allSeries)
        }
        // Here every series has a duration and some reps are null, so equal durations such as 30,
        // 30 give "2 sets x 30 seconds".
        if (!hasDifferentDuration && hasReps) {
            return "${allSeries.size} ${getSets(allSeries.size)} x $expectedDuration seconds"
        }
        // Reached when no series has a null reps or duration and neither value varies, and also
        // for an empty list.
        return ""
    }

    private fun printRepsPerEachSet(allSeries: List<LoggedSeries>): String {
        val repsPerSetBuilder = StringBuilder()

        var seriesCounter = 0
        for (series in allSeries) {
            // The counter advances for every series, including skipped null ones, so reps 10, 12,
            // null, 14 print lines for sets 1, 2 and 4, each ending with a newline.
            seriesCounter++
            if (series.reps != null) {
                repsPerSetBuilder.append("$seriesCounter set x ${series.reps} reps")
                repsPerSetBuilder.append("\n")
            }
        }
        return repsPerSetBuilder.toString()
    }

    private fun printDurationPerEachSet(allSeries: List<LoggedSeries>): String {
        val durPerSetBuilder = StringBuilder()

        var seriesCounter = 0;
        for (series in allSeries) {
            seriesCounter++
            if (series.duration != null) {
                durPerSetBuilder.append("$seriesCounter set x ${series.duration} seconds")
                durPerSetBuilder.append("\n")
            }
        }
        return durPerSetBuilder.toString()
    }

    private fun getSets(size: Int): String {
        return if (size == 1) "set" else "sets"
    }
}
