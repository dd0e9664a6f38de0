/*
 * Finishes the main view as soon as any of three workout-logging streams emits. onViewReady
 * subscribes to all three and gathers the subscriptions in one container. detachView disposes them
 * and replaces the view, so it must be called when the view goes away.
 */
package com.tellalio.android.argus.fitnessbuddy.main

import android.content.Context

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.utils.logOnError

import io.reactivex.disposables.CompositeDisposable

class FitnessBuddyMainPresenter(private var context: Context?, private var view: FitnessBuddyMainContract.View) : FitnessBuddyMainContract.Presenter {

    private val disposables = CompositeDisposable()

    override fun onViewReady(){

        // Any emission, whatever its value, finishes the view; errors are only logged, and because
        // an error ends an Rx subscription, that stream stops finishing the view afterwards.
        disposables.add(WorkoutLoggerObserver.exerciseLoggedSubject.subscribe({
            view.finish()
        }, {
            logOnError(it)
        }))

        disposables.add(WorkoutLoggerObserver.customExerciseLoggedSubject.subscribe({
            view.finish()
        }, {
            logOnError(it)
        }))

        disposables.add(CustomWorkoutLoggerObserver.exerciseLoggedSubject.subscribe({
            view.finish()
        }, {
            logOnError(it)
        }))
    }

    override fun detachView() {
        // clear() disposes all three subscriptions but leaves the container usable, so onViewReady
        // could subscribe again.
        disposables.clear()
        context = null
        // With the NULL view, any finish() that still arrives does nothing instead of reaching a
        // destroyed activity.
        view = FitnessBuddyMainContract.View.NULL
    }
}
