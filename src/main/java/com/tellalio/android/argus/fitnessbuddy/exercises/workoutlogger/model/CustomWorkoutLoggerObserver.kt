/*
 * Broadcasts selected exercise lists through a hot `PublishSubject`, so subscribers receive only
 * lists emitted after they subscribe.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object CustomWorkoutLoggerObserver {
    fun exercisesSelected(mapped: List<LoggedExerciseAccess>) {
        exerciseLoggedSubject.onNext(mapped)
    }

    val exerciseLoggedSubject: Subject<List<LoggedExerciseAccess>> = PublishSubject.create()

}
