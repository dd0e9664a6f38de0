/*
 * Drives the custom-exercise list screen. onViewReady shows the loading state and finishes the
 * screen whenever either workout-logger subject emits. requestData loads exercises from one of two
 * repositories and pushes the result to the view. The two subject subscriptions and each load
 * observer all go into one CompositeDisposable, so detachView stops them together and then swaps
 * the view for CustomExercisesListContract.View.NULL. The loading indicator that onViewReady shows
 * is hidden again by whichever load callback runs.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.list

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesRepository
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.Log
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

class CustomExercisesListPresenter(
        var view: CustomExercisesListContract.View,
        var repository: CustomExercisesRepository,
        var localRepository: CustomExercisesRepository) : CustomExercisesListContract.Presenter {

    override var addExerciseToWorkout = false

    private val compositeDisposable = CompositeDisposable()

    override fun onViewReady() {
        view.setLoadingVisible(true)
        view.setNoExercisesVisible(false)
        // Any emission from either logger subject closes the screen, while errors from a subject
        // go to logOnError instead of finishing.
        compositeDisposable.add(WorkoutLoggerObserver.customExerciseLoggedSubject
                .subscribe({ view.finish() }, logOnError))
        compositeDisposable.add(CustomWorkoutLoggerObserver.exerciseLoggedSubject
                .subscribe({ view.finish() }, logOnError))
    }

    override fun requestData(justLocal: Boolean) {
        getApiExercises(justLocal)
    }

    private fun getApiExercises(justLocal: Boolean) {
        // A new observer is built on every call, so each load has its own subscription in the
        // composite.
        val observer = object : DisposableSingleObserver<CustomExercises>() {
            override fun onSuccess(data: CustomExercises) {
                view.setLoadingVisible(false)
                view.showExercises(data.data)
                // An empty result, for example data of size 0, turns the no-exercises state on,
                // and any non-empty list turns it off.
                view.setNoExercisesVisible(data.data.isEmpty())
            }

            // On failure the list and the no-exercises state are left as they were; only the
            // loading indicator is hidden and the error is logged under TAG.
            override fun onError(e: Throwable) {
                view.setLoadingVisible(false)
                Log.e(TAG, "Failed to receive exercises", e)
            }
        }
        // The observer is added before subscribing so that detachView can cancel a load still in
        // flight. Once the composite is disposed, RxJava disposes any observer added afterwards at
        // once, so a load requested after detachView never delivers.
        compositeDisposable.add(observer)
        // justLocal picks localRepository, and otherwise repository is used; both paths share the
        // same scheduler transformer and observer.
        if (justLocal) {
            localRepository.restore()
                    .compose(SchedulersHelper.computingSingle())
                    .subscribe(observer)
        } else {
            repository.restore()
                    .compose(SchedulersHelper.computingSingle())
                    .subscribe(observer)
        }
    }

    override fun onAddToFavoriteClick() {

    }

    override fun onAddToWorkoutClick() {

    }

    override fun onExerciseGraphClick() {

    }

    override fun onExerciseHistoryClick() {

    }

    /**
     * Disposing comes before dropping the view, so no pending callback keeps running against the
     * old view. A disposed CompositeDisposable cannot be reused, so this presenter cannot load
     * again after detaching.
     */
    override fun detachView() {
        compositeDisposable.dispose()
        view = CustomExercisesListContract.View.NULL
    }

    companion object {
        const val TAG = "CustomExerciseListPresenter"
    }
}
