/*
 * Drives the filter widget with two FilterHolder instances: filterHolder keeps the choices made in
 * the open session, and selectedFilters keeps those already applied. Opening the panel starts a
 * session and shows a category. Picks go into filterHolder, and applying copies them into
 * selectedFilters, resolves the BODY PART/MUSCLE conflict, renders the chips and emits the list on
 * filtersSubject. Deleting a chip edits selectedFilters and emits again. When enabled is false,
 * every user action returns early.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget

import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.ExerciseFilters
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.FilterHolder
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.FilterHolderImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilterCategories

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ExerciseFilterWidgetPresenter(
        var view: ExerciseFilterWidgetContract.View,
        val filterHolder: FilterHolder = FilterHolderImpl(),
        val selectedFilters: FilterHolder = FilterHolderImpl(),
        val tagsByCategory: Map<String, List<String>> = ExerciseFilters.asMap()
) : ExerciseFilterWidgetContract.Presenter {

    /**
     * Stays null until the first onCategoryChanged. While it is null, addFilter drops its input.
     */
    private var currentFilterCategory: String? = null
    /**
     * A PublishSubject does not replay, so a subscriber only sees changes made after it
     * subscribes.
     */
    private val filtersSubject = PublishSubject.create<List<SelectedFilter>>()
    private var enabled = true

    init {
        // Only the applied holder gets its categories registered here.
        selectedFilters.setupCategories(tagsByCategory.keys.toList())
    }

    override fun onEnableChanged(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onFilterRequested() {
        if (!enabled) return
        view.setFiltersExpanded(true)
        view.setExercisesByMuscleSelected(selectedFilters.getFiltersByCategory("MUSCLE").isNotEmpty())
        filterHolder.newSession()
        // Reopens on the last category the user viewed, or on "BODY PART" the first time.
        onCategoryChanged(currentFilterCategory ?: "BODY PART")
    }

    override fun onCategoryChanged(category: String) {
        // This check runs before the enabled check, so a bad name throws even while the widget is
        // disabled. A listed category that is missing from tagsByCategory fails at the !! below.
        verifyCategory(category)
        if (!enabled) return
        view.selectCategory(category)
        val categoryIsBodyParts = category == "BODY PART"
        view.setExerciseByMuscleVisible(categoryIsBodyParts)
        currentFilterCategory = category
        // The category is stored first because combineFilters reads currentFilterCategory.
        view.showSubcategories(combineFilters(), tagsByCategory[category]!!)
    }

    private fun verifyCategory(category: String) {
        if (!ExerciseFilterCategories.categories.contains(category))
            throw RuntimeException("Wrong category name!")
    }

    /** Temporary results **/
    private fun combineFilters(): List<String> {
        // A set removes duplicates while keeping insertion order. For example, pending [Chest] and
        // applied [Chest, Back] give [Chest, Back].
        val combinedFilters = mutableSetOf<String>()
        combinedFilters.addAll(filterHolder.getFiltersByCategory(currentFilterCategory!!))
        combinedFilters.addAll(selectedFilters.getFiltersByCategory(currentFilterCategory!!))
        return combinedFilters.toList()
    }

    override fun onViewReady() {
        showDefaultFilterState()
        view.showCategories(ExerciseFilterCategories.categories)

    }

    private fun showDefaultFilterState() {
        view.setExerciseByMuscleVisible(false)
        view.setFiltersExpanded(false)
    }

    override fun onCancelFilter() {
        if (!enabled)  return
        showDefaultFilterState()
        // Only the session's picks are discarded. Applied filters are left untouched.
        filterHolder.clear()
    }

    override fun addFilter(filter: String) {
        if (!enabled) return
        currentFilterCategory?.let {
            filterHolder.setFilter(it, filter)
            // Picking a body part only clears the muscle toggle in the view. Any pending MUSCLE
            // pick stays until apply resolves the conflict.
            if (it == "BODY PART") {
                view.setExercisesByMuscleSelected(false)
            }
        }
    }

    override fun onApplyFilter() {
        if (!enabled) return
        // The merge only adds. Earlier applied filters are kept unless removed below.
        for (category in tagsByCategory.keys) {
            for (filter in filterHolder.getFiltersByCategory(category)) {
                selectedFilters.setFilter(category, filter)
            }
        }
        // Both checks read the merged result. If both categories hold entries, MUSCLE is removed
        // first, so the second check is false and BODY PART wins.
        if (isBodyPartSelected()) {
            selectedFilters.removeFiltersFromCategory("MUSCLE")
        }
        if (isMuscleSelected()) {
            selectedFilters.removeFiltersFromCategory("BODY PART")
        }
        val chosenFilters = buildSelectedFilters()
        renderSelectedFilters(chosenFilters)
        // The view is updated before subscribers are notified.
        filtersSubject.onNext(chosenFilters)
        showDefaultFilterState()
    }

    override fun isMuscleSelected(): Boolean {
        return selectedFilters.getFiltersByCategory("MUSCLE").isNotEmpty()
    }

    override fun isMusclePreSelected(): Boolean {
        return filterHolder.getFiltersByCategory("MUSCLE").isNotEmpty()
    }

    fun isBodyPartSelected(): Boolean {
        return selectedFilters.getFiltersByCategory("BODY PART").isNotEmpty()
    }

    fun isBodyPartPreSelected(): Boolean {
        return filterHolder.getFiltersByCategory("BODY PART").isNotEmpty()
    }

    override fun onMuscleSelected(muscle: String) {
        if (!enabled) return
        // Choosing a muscle clears body parts from both the pending and the applied holders right
        // away, not at apply.
        filterHolder.removeFiltersFromCategory("BODY PART")
        selectedFilters.removeFiltersFromCategory("BODY PART")
        filterHolder.setFilter("MUSCLE", muscle)
        view.setExercisesByMuscleSelected(filterHolder.getFiltersByCategory("MUSCLE").isNotEmpty())
        // Redraws the BODY PART page so the cleared body parts and the toggle state show.
        onCategoryChanged("BODY PART")
    }

    /** Final result **/
    private fun buildSelectedFilters(): List<SelectedFilter> {
        val selectedFilters = mutableListOf<SelectedFilter>()
        // The output is ordered by tagsByCategory key order, then by the order each holder
        // returns.
        for (category in tagsByCategory.keys) {
            val filters = this.selectedFilters.getFiltersByCategory(category)
            for (filter in filters) {
                selectedFilters.add(SelectedFilter(filter, category))
            }
        }
        return selectedFilters
    }

    private fun renderSelectedFilters(filters: List<SelectedFilter>) {
        view.showSelectedFilters(filters)
    }

    override fun onDeleteFilter(category: String, filter: String) {
        if (!enabled) return
        // Only the applied holder changes. The session's pending picks are not affected.
        selectedFilters.removeFilterFromCategory(category, filter)
        val builtSelectedFilters = buildSelectedFilters()
        renderSelectedFilters(builtSelectedFilters)
        filtersSubject.onNext(builtSelectedFilters)
    }

    override fun detachView() {
        // Later calls become no-ops. filtersSubject and both holders survive, so a view attached
        // later sees the same state.
        view = ExerciseFilterWidgetContract.View.NULL
    }

    override fun observeFiltersChanged(): Observable<List<SelectedFilter>> {
        return filtersSubject
    }
}
