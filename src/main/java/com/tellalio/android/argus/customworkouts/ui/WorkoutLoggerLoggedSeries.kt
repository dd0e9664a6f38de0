package com.tellalio.android.argus.customworkouts.ui

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

/**
 * One row of the workout logger: the series being logged now and the one logged the last time
 * for the same exercise, if any.
 */
class WorkoutLoggerLoggedSeries(
    val exerciseId: String,
    val exerciseType: Int,
    val current: LoggedSeries,
    val previous: LoggedSeries?
) {

    fun hasPreviousSeriesFilled(): Boolean = previous?.isFilled(exerciseType) == true

    /**
     * The previous series as the "Prev" column shows it, by exercise type: "80 x 10",
     * "10", "80 x 30s", "30s" or "80".
     */
    fun previousSeriesToString(): String {
        val prev = previous ?: return ""
        val weight = prev.weight?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
        return when (exerciseType) {
            0 -> "$weight x ${prev.reps}"
            1 -> "${prev.reps}"
            2 -> "$weight x ${prev.duration}s"
            3 -> "${prev.duration}s"
            4 -> "$weight"
            else -> ""
        }
    }
}
