/*
 * Converts exercises into LoggedExercise objects and wraps them, with their series, for the
 * workout logger screen. It also turns logged exercises back into WorkoutExercisesDataModel
 * records with one Params entry per series. The exercise type comes from two fixed companion
 * tables: one keyed by the ordered param list of a built-in exercise, the other by the param code
 * string of a custom exercise. Each screen-item path passes through mapToLogged or map(pair), then
 * the LoggedExerciseAccess overload, and ends in seriesMapper.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.workouts.workout_details.WorkoutExercisePair
import com.tellalio.android.argus.workouts.workout_details.model.Params
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

class LoggedExerciseMapperImpl : LoggedExerciseMapper {

    /**
     * Builds the series rows for each screen item. It is set once in the constructor and can be
     * swapped for tests through the second constructor.
     */
    val seriesMapper: WorkoutLoggerScreenSeriesMapper

    constructor() : this(
        WorkoutLoggerScreenSeriesMapperImpl()
    )

    constructor(seriesMapper: WorkoutLoggerScreenSeriesMapper) {
        this.seriesMapper = seriesMapper
    }

    override fun map(exercises: List<Exercise>): List<LoggedExerciseAccess> {
        return exercises.map { mapToLogged(it) }
    }

    override fun mapToWorkoutLoggerExercise(exercise: Exercise, previousLoggedSeries: List<LoggedSeries>?): WorkoutLoggerLoggedExercise {
        return mapToWorkoutLoggerExercise(mapToLogged(exercise), previousLoggedSeries)
    }

    override fun mapToWorkoutLoggerExercise(customEx: CustomExercise, previousLoggedSeries: List<LoggedSeries>?): WorkoutLoggerLoggedExercise {
        return mapToWorkoutLoggerExercise(mapToLogged(customEx), previousLoggedSeries)
    }

    override fun mapToWorkoutLoggerExercise(
        exercise: LoggedExerciseAccess,
        previousLoggedSeries: List<LoggedSeries>?
    ): WorkoutLoggerLoggedExercise {
        // The series mapper receives the current series, the earlier series (possibly null) and
        // the exercise itself.
        val series = seriesMapper.map(exercise.loggedSeries, previousLoggedSeries, exercise)
        return WorkoutLoggerLoggedExercise(exercise, series)
    }

    override fun mapToWorkoutLoggerExercises(exercises: List<LoggedExerciseAccess>, alreadyLoggedSets: List<LoggedSet>?): List<WorkoutLoggerLoggedExercise> {
        // Each exercise takes the logged set of its own id; an exercise without one gets null
        // previous series.
        return exercises
            .map { exercise ->
                mapToWorkoutLoggerExercise(exercise, alreadyLoggedSets?.find { it.loggedExerciseId == exercise.id }?.series)
            }
            .toMutableList()
    }

    override fun mapToWorkoutLoggerExercises(exercises: List<LoggedExerciseAccess>): List<WorkoutLoggerLoggedExercise> {
        // With an empty list, find matches nothing, so every exercise gets null previous series.
        return mapToWorkoutLoggerExercises(exercises, emptyList())
    }

    override fun mapToLogged(exercise: CustomExercise): LoggedExerciseAccess {
        // The id is stored as a string and isCustom is true. Later, in workoutExerciseType, this
        // flag makes unmapExercises write "custom_exercise".
        return LoggedExercise(
            exercise.id.toString(),
            exercise.name,
            true,
            mapCustomParamType(exercise.params),
            exercise.remoteId
        )
    }

    override fun mapToLogged(exercise: Exercise): LoggedExerciseAccess {
        // Lookup uses List equality, so order matters. ["weight","repetition"] gives 0, but
        // ["repetition","weight"] has no entry, and the elvis below throws.
        val type = exerciseTypeMapping[exercise.getParamsAsList()]
        return LoggedExercise(
            exercise.id.toString(),
            exercise.name,
            false,
            type ?: throw RuntimeException("Failed to fetch exercise type"),
            exercise.remoteId()
        )
    }

    override fun map(pair: WorkoutExercisePair): LoggedExerciseAccess {
        val exercise = pair.exercise
        val workout = pair.workout
        val type = exerciseTypeMapping[exercise.getParamsAsList()]
        // The type lookup and its throw sit outside the try below, so an unknown param list
        // reaches the caller.
        val loggedExercise = LoggedExercise(
            exercise.id.toString(),
            exercise.name,
            false,
            type ?: throw RuntimeException("Failed to fetch exercise type"),
            exercise.remoteId()
        )

        try {
            // "12" gives 12. A non-numeric or missing value gives null reps instead of failing.
            loggedExercise.reps = getRepsNumber(workout.params?.workoutReps)

            // Without a rest value the exercise is returned without series
            workout.params?.workoutRest?.let {
                loggedExercise.rest = getSeconds(it)
            } ?: return loggedExercise

            // "3" gives 3, while null or a non-numeric value gives 0.
            val setsCount = getSetsNumber(workout.params?.workoutSets)

            // One empty LoggedSeries is added per set, each through addAndFillSeries.
            for (i in 0 until setsCount) {
                loggedExercise.addAndFillSeries(LoggedSeries())
            }

            // When the sets count is 0, this still guarantees one series.
            if (loggedExercise.isSeriesEmpty()) {
                loggedExercise.addAndFillSeries(LoggedSeries())
            }
        } catch (e: Exception) {
            // A failure here, for example a rest like "xs" whose toLong throws, is printed. The
            // exercise is then returned with whatever reps, rest and series were set before the
            // failure.
            print(e)
        }

        return loggedExercise
    }

    private fun getSetsNumber(workoutSets: String?) = workoutSets?.toIntOrNull() ?: 0

    private fun getRepsNumber(workoutReps: String?) = workoutReps?.toIntOrNull()

    // Rest values like "30s" are parsed as seconds, anything else falls back to 60
    private fun getSeconds(workoutRest: String): Long? {
        return if (workoutRest.endsWith('s')) {
            // trimEnd removes every trailing 's', so "45s" becomes "45" and gives 45.
            workoutRest.trimEnd('s').toLong()
        } else {
            60L
        }
    }

    override fun mapCustomParamType(type: String?): Int {
        // An unknown code or a null code throws. For example, "1|2" maps to 0.
        return customTypeMapping[type] ?: throw RuntimeException("Failed to specify exercise type $type")
    }

    override fun unmapExercises(exercises: List<LoggedExerciseAccess>, workoutId: String?): List<WorkoutExercisesDataModel> {
        // The list position becomes sortOrder, so the third exercise gets "2". The whole list must
        // be passed in its intended order.
        return exercises.mapIndexed { index, access ->
            val dataModel = WorkoutExercisesDataModel().apply {
                // Each record gets the same fixed type and version fields, "workout_exercises"
                // with version 1.
                type = "workout_exercises"
                minCompatibleVersion = 1
                version = 1

                exerciseType = workoutExerciseType(access)
                exerciseId = access.id
                exerciseRemoteId = access.exercise_remoteid
                // The same workoutId, which may be null, is written to every record.
                workoutUUID = workoutId
                sortOrder = index.toString()
                params = unmapSeries(access.loggedSeries)
            }

            return@mapIndexed dataModel
        }
    }

    /**
     * isCustom is true only for exercises built by mapToLogged(CustomExercise).
     */
    private fun workoutExerciseType(exercise: LoggedExerciseAccess): String {
        return if (exercise.isCustom) {
            "custom_exercise"
        } else {
            "builtin_exercise"
        }
    }

    private fun unmapSeries(loggedSeries: List<LoggedSeries>): MutableList<Params> {
        // A series maps to one Params entry. Only non-null duration, rest and reps values are
        // copied, and the others keep the Params defaults.
        return loggedSeries.map {
            Params().apply {
                it.duration?.let { duration = it }
                it.rest?.let { rest = it }
                it.reps?.let { reps = it }
                type = "params"
            }
        } as MutableList<Params>
    }

    companion object {
        // Custom exercise param codes mapped to logged exercise types
        private val customTypeMapping = mapOf(
            "1" to 4,
            "1|2" to 0,
            "8" to 3,
            "2" to 1,
            "1|8" to 2,
            "7" to 7,
            "5" to 5,
            "6" to 6,
            "9" to 9,
            "10" to 10,
            "11" to 11,
            "12" to 12,
            "13" to 13,
            "3" to 33,
            "14" to 14,
            "15" to 15
        )

        // Built-in exercise params mapped to logged exercise types
        private val exerciseTypeMapping = mapOf(
            listOf("weight", "repetition") to 0,
            listOf("duration") to 3,
            listOf("repetition") to 1,
            listOf("weight", "duration") to 2,
            listOf("distance") to 7,
            listOf("weight") to 4
        )
    }
}
