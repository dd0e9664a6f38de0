/*
 * Defines the two-sided contract for an exercise filter widget: the view draws categories,
 * subcategory choices, the muscle toggle and the applied filter chips, and it reports chip
 * changes. The presenter receives the user's actions (open, switch category, pick, apply, cancel,
 * delete) and publishes the resulting filter list as an Observable. NULL is a do-nothing view to
 * swap in while no real view is attached.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter

import io.reactivex.Observable

interface ExerciseFilterWidgetContract {

    interface View {

        fun setFiltersExpanded(expanded: Boolean)

        fun showCategories(categories: List<String>)

        fun selectCategory(categoryName: String)

        /**
         * Receives the currently chosen names for the open category alongside that category's full
         * list of subcategories, so the view can mark which options are already picked.
         */
        fun showSubcategories(selected: List<String>, subcategories: List<String>)

        fun showSelectedFilters(filters: List<SelectedFilter>)

        fun setExerciseByMuscleVisible(visible: Boolean)

        fun setExercisesByMuscleSelected(selected: Boolean)

        fun observeFiltersChanged(): Observable<List<SelectedFilter>>

        companion object {
            // Every call on this view is a no-op, so a presenter can keep running after detaching
            // without null checks.
            val NULL = object : ExerciseFilterWidgetContract.View {
                override fun setFiltersExpanded(expanded: Boolean) {
                }

                override fun showCategories(categories: List<String>) {
                }

                override fun selectCategory(categoryName: String) {
                }

                override fun showSubcategories(selected: List<String>, subcategories: List<String>) {
                }

                override fun setExerciseByMuscleVisible(visible: Boolean) {
                }

                override fun setExercisesByMuscleSelected(selected: Boolean) {
                }

                // Returns a stream that never emits and never completes, so subscribers simply
                // wait and are never told to finish.
                override fun observeFiltersChanged(): Observable<List<SelectedFilter>> = Observable.never<List<SelectedFilter>>()

                override fun showSelectedFilters(filters: List<SelectedFilter>) {
                }
            }
        }
    }

    interface Presenter: BasePresenter {

        fun onEnableChanged(enabled: Boolean)

        fun onFilterRequested()

        fun onCategoryChanged(category: String)

        fun onCancelFilter()

        fun addFilter(filter: String)

        fun onApplyFilter()

        fun onMuscleSelected(muscle: String)

        fun onDeleteFilter(category: String, filter: String)

        fun observeFiltersChanged(): Observable<List<SelectedFilter>>

        /**
         * Pre-selected means chosen in the ongoing, not yet applied session.
         */
        fun isMusclePreSelected(): Boolean

        fun isMuscleSelected(): Boolean
    }
}
