/*
 * Declares the conversions that bring a workout-exercise pair, a built-in Exercise or a
 * CustomExercise into the LoggedExerciseAccess model. It also declares conversions from that model
 * to WorkoutLoggerLoggedExercise screen items, and back to WorkoutExercisesDataModel records for
 * saving. In LoggedExerciseMapperImpl, the Exercise and CustomExercise screen overloads first
 * build a LoggedExerciseAccess and then take the same path as the LoggedExerciseAccess overload.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.workouts.workout_details.WorkoutExercisePair
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

interface LoggedExerciseMapper {

    //WorkoutExercisePair
    fun map(pair: WorkoutExercisePair): LoggedExerciseAccess

    //Exercise
    fun map(exercises: List<Exercise>): List<LoggedExerciseAccess>
    /**
     * The previous series list is nullable, so callers may pass null when there are no earlier
     * series to show.
     */
    fun mapToWorkoutLoggerExercise(exercise: Exercise, previousLoggedSeries: List<LoggedSeries>?): WorkoutLoggerLoggedExercise

    //CustomExercise
    fun mapToWorkoutLoggerExercise(customEx: CustomExercise, previousLoggedSeries: List<LoggedSeries>?): WorkoutLoggerLoggedExercise
    /**
     * Takes the raw param code string of a custom exercise, which may be null, and returns an Int
     * exercise type.
     */
    fun mapCustomParamType(type: String?): Int
    fun mapToLogged(exercise: Exercise) : LoggedExerciseAccess
    fun mapToLogged(exercise: CustomExercise): LoggedExerciseAccess

    //LoggedExerciseAccess
    fun mapToWorkoutLoggerExercise(exercise: LoggedExerciseAccess, previousLoggedSeries: List<LoggedSeries>?): WorkoutLoggerLoggedExercise
    /**
     * alreadyLoggedSets is matched to exercises by id (loggedExerciseId), not by list position.
     */
    fun mapToWorkoutLoggerExercises(exercises: List<LoggedExerciseAccess>, alreadyLoggedSets: List<LoggedSet>?): List<WorkoutLoggerLoggedExercise>
    /**
     * Overload for callers that have no already logged sets to match against.
     */
    fun mapToWorkoutLoggerExercises(exercises: List<LoggedExerciseAccess>): List<WorkoutLoggerLoggedExercise>

    //WorkoutExercisesDataModel
    fun unmapExercises(exercises: List<LoggedExerciseAccess>, workoutId: String?): List<WorkoutExercisesDataModel>
}
