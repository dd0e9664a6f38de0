/*
 * Defines the shared contract for a logged exercise, covering identity, name, notes, logged state,
 * image and series. It is also parcelable, so implementations can be passed between components.
 * The companion holds integer type codes, a set of ignored codes, and a filter that keeps only
 * exercises with at least one logged series.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model

import android.os.Parcelable

import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

/**
 * Common access to a logged exercise and its series.
 */
interface LoggedExerciseAccess : NamedExerciseWithSeries, Parcelable {
    val id: String
    override val name: String
    override var type: Int
    val exercise_remoteid: String?
    var notes: String
    var isLogged: Boolean
    var imgUrl: String?
    val exerciseType: String?
    val rest: Long?
    val reps: Int?
    val isCustom: Boolean

    fun addAndFillSeries(series: LoggedSeries)

    companion object {
        const val TYPE_WEIGHT_REPETITION = 0
        const val TYPE_REPETITION = 1
        const val TYPE_WEIGHT_DURATION = 2
        const val TYPE_DURATION = 3
        const val TYPE_WEIGHT = 4
        const val TYPE_AVG_HR = 5
        const val TYPE_CALORIES = 6
        const val TYPE_DISTANCE = 7
        const val TYPE_ELEVATION = 9
        const val TYPE_INCLINE = 10
        const val TYPE_JUMPS = 11
        const val TYPE_LAPS = 12
        const val TYPE_RESISTANCE = 13
        // The codes are not contiguous: 8 is unused and `TYPE_SETS` is 33, so don't use them as
        // array indices.
        const val TYPE_SETS = 33
        const val TYPE_SPEED = 14
        const val TYPE_STEPS = 15
        // Holds 11 codes, and the only ones left out are 0–4.
        val IGNORED_TYPES = setOf(TYPE_DISTANCE, TYPE_AVG_HR, TYPE_CALORIES, TYPE_ELEVATION, TYPE_INCLINE, TYPE_JUMPS, TYPE_LAPS, TYPE_RESISTANCE, TYPE_SETS, TYPE_SPEED, TYPE_STEPS)

        /**
         * Keeps only the exercises having at least one logged series.
         */
        fun List<LoggedExerciseAccess>.justWithLoggedSeries() : List<LoggedExerciseAccess> {
            // Keeps the input order. For example, exercise A has series with `isLog` false and
            // true, and exercise B has no series. The result is [A], and an empty input gives an
            // empty list.
            return filter{
                it.loggedSeries.any { it.isLog }
            }
        }
    }
}
