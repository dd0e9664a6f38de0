/*
 * Holds three independent hot `PublishSubject`s, one per payload. They are process-wide
 * singletons, and late subscribers miss earlier items. Emissions on `mappedExerciseLoggedSubject`
 * never reach `CustomWorkoutLoggerObserver.exerciseLoggedSubject`, even though both carry the same
 * type.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object WorkoutLoggerObserver {
    val exerciseLoggedSubject: Subject<Exercise> = PublishSubject.create<Exercise>()
    val customExerciseLoggedSubject: Subject<CustomExercise> = PublishSubject.create<CustomExercise>()
    val mappedExerciseLoggedSubject: Subject<List<LoggedExerciseAccess>> = PublishSubject.create<List<LoggedExerciseAccess>>()
}
