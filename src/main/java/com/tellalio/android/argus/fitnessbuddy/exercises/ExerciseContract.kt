/*
 * Defines the view and presenter contract for the exercise list screen. The View sends item
 * clicks, create clicks and filter changes out as observables, and it takes in list rows,
 * scroll-to-top requests and loading visibility. The Presenter handles selected exercises, pause
 * and refresh, and holds a settable type string. View.NULL is a no-op view whose methods ignore
 * their input.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.common.Refreshable
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CreateExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

interface ExerciseContract {

    interface View : Loadable {
        fun scrollExercisesToTop()

        val onExerciseItemClicks: Observable<ExerciseListItem>
        val onCreateExerciseClicks: Observable<CreateExerciseListItem>

        fun observeFiltersChanged(): Observable<List<SelectedFilter>>

        fun setListItems(exercises: List<BaseExerciseListItem>)

        companion object {
            val NULL: com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseContract.View = object : ExerciseContract.View {
                // PublishSubject.empty resolves to Observable.empty, so this stream completes at
                // once without emitting.
                override val onExerciseItemClicks: Observable<ExerciseListItem> = PublishSubject.empty<ExerciseListItem>()
                // This subject is only exposed as an Observable, so no caller can push items into
                // it, and it never emits or completes.
                override val onCreateExerciseClicks: Observable<CreateExerciseListItem> = PublishSubject.create<CreateExerciseListItem>()

                override fun observeFiltersChanged(): Observable<List<SelectedFilter>> {
                    // Subscribers complete right away and see no filter changes.
                    return Observable.empty()
                }

                override fun scrollExercisesToTop() {}

                override fun setListItems(exercises: List<BaseExerciseListItem>) {}
                override fun setLoadingVisible(visible: Boolean) {}
            }
        }
    }

    /**
     * Pause is declared here on top of what BasePresenter and Refreshable provide.
     */
    interface Presenter : BasePresenter, Refreshable {

        fun onExercisesSelected(selectedExercises: List<ExerciseListItem>)

        fun onPause()

        var type: String
    }
}
