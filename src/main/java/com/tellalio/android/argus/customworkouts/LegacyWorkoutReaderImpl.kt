/*
 * Converts a workout's exercise entries into logged exercises with series. Each entry is resolved
 * either from built-in storage or from the custom-exercise DAO by remote id. readExercises takes
 * series from each entry's params list, while readLegacyWorkoutExercise also skips deleted entries
 * and builds series from string fields in the entry's JSON params. Exercises that cannot be
 * resolved are logged and dropped, so either result may be shorter than the input.
 */
package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

class LegacyWorkoutReaderImpl(
    private val storage: ExercisesDataSource,
    private val customExercisesDao: CustomDBExerciseDAO.Default,
    private val exercisesMapper: CustomExercisesMapper.Default,
    private val loggedMapper: LoggedExerciseMapper,
) : WorkoutReader {

    companion object {
        const val LOG_TAG = "WorkoutReader"
    }

    override fun readExercises(workout: WorkoutDetailsDataModel): List<LoggedExerciseAccess> {

        val loggedExerciseList = ArrayList<LoggedExerciseAccess>()

        workout.workoutExercises?.forEach { exercise ->

            if (exercise.objectType == OBJECT_TYPE_HEADER) {
                // Header rows are skipped, so they never appear in the result.
                return@forEach
            }

            val mapped: LoggedExerciseAccess? =
                if (isCustomWorkout(exercise) || isCustomLegacyExercise(exercise)) {
                    // A customExercise remoteId takes precedence; otherwise exerciseRemoteId must
                    // be non-null or the !! throws.
                    val remoteId = exercise.customExercise?.remoteId ?: exercise.exerciseRemoteId!!
                    readCustomExercise(remoteId)
                } else {
                    readBuiltInExercise(exercise)
                }

            // Unresolved exercises are dropped rather than added as null.
            if (mapped != null) {
                setupSeriesData(exercise, mapped)
                loggedExerciseList.add(mapped)
            }
        }

        return loggedExerciseList.toList()
    }

    private fun isCustomWorkout(exercise: WorkoutExercisesDataModel): Boolean =
        "custom_exercise" == exercise.exerciseType

    override fun readLegacyWorkoutExercise(input: WorkoutDetailsDataModel): List<LoggedExerciseAccess> {

        val loggedExerciseList = ArrayList<LoggedExerciseAccess>()

        input.workoutExercises?.forEach { exercise ->

            if (exercise.deleted || exercise.objectType == OBJECT_TYPE_HEADER) {
                return@forEach
            }

            // Only the "Custom" type is treated as custom here; "custom_exercise" entries go
            // through the built-in lookup, which turns to the custom lookup only if it throws.
            if (isCustomLegacyExercise(exercise)) {
                // A "Custom" entry must carry customExercise, or the !! throws.
                val customId = exercise.customExercise!!.remoteId
                val mapped = readCustomExercise(customId)
                if (mapped != null) {
                    loggedExerciseList.add(mapped)

                    readLegacySeriesData(exercise, mapped)
                }
                return@forEach
            }

            val mapped = readBuiltInExercise(exercise)
            if (mapped != null) {
                loggedExerciseList.add(mapped)

                readLegacySeriesData(exercise, mapped)
            }
        }

        return loggedExerciseList.toList()
    }

    private fun readLegacySeriesData(
        exercise: WorkoutExercisesDataModel,
        mapped: LoggedExerciseAccess,
    ) {
        val jsonData = exercise.mWorkoutExerciseJson
        if (jsonData != null) {
            val params = jsonData.params
            if (params != null) {
                if (params.sets != null) {
                    // The params fields are strings: a non-numeric sets value adds no series, and
                    // non-numeric reps, rest or duration become null in each series.
                    val setCount: Int? = params.sets!!.toIntOrNull()
                    if (setCount != null) {
                        // Every generated series gets the same values, e.g. sets "3" and reps "10"
                        // give three series of 10 reps; a zero or negative count adds none.
                        for (i in 0 until setCount) {
                            val series = LoggedSeries()
                            series.reps = params.reps?.toIntOrNull()
                            series.rest = params.rest?.toLongOrNull()
                            series.duration = params.duration?.toIntOrNull()
                            mapped.addSeries(series)
                        }
                    }
                }
            }
        }
    }

    private fun isCustomLegacyExercise(exercise: WorkoutExercisesDataModel): Boolean =
        "Custom" == exercise.exerciseType

    private fun setupSeriesData(
        exercise: WorkoutExercisesDataModel,
        mapped: LoggedExerciseAccess,
    ) {
        // One series per params entry, with values copied without parsing, in list order.
        exercise.params.forEach { params ->
            val series = LoggedSeries()
            series.reps = params.reps
            series.duration = params.duration
            series.rest = params.rest
            mapped.addSeries(series)
        }
    }

    private fun readBuiltInExercise(exercise: WorkoutExercisesDataModel): LoggedExerciseAccess? {
        try {
            // exerciseId is a string, so a non-numeric id makes toLong throw; any exception in
            // this block sends the id to the custom-exercise lookup instead.
            val entity = storage.selectById(exercise.exerciseId.toLong())
            return if (entity != null) {
                loggedMapper.mapToLogged(entity)
            } else {
                Log.d("Failed to find built int exercise with id: ${exercise.exerciseId.toLong()}")
                null
            }
        } catch (exception: Exception) {
            return readCustomExercise(exercise.exerciseId)
        }
    }

    private fun readCustomExercise(remoteId: String): LoggedExerciseAccess? {
        // Resolution looks up the entity by remote id, unmaps it to an exercise and then maps it
        // to a logged exercise; a null at lookup or mapping logs and returns null.
        val entity = customExercisesDao.selectByRemoteId(remoteId)
        if (entity != null) {
            val exercise = exercisesMapper.unmap(entity)
            val mapped = loggedMapper.mapToLogged(exercise)
            if (mapped != null) {
                return mapped
            }
        }
        Log.d("Failed to find custom exercise with id: $remoteId")
        return null
    }
}
