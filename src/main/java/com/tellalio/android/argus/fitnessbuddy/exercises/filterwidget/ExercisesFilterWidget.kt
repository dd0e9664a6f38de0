/*
 * Builds an Android exercise filter panel with category chips, subcategory chips, a muscle chip
 * that opens a body map picker, and removable chips for the chosen filters. The layout is inflated
 * in init, and every click is passed to a presenter built with this view. The presenter answers
 * through the contract methods, which redraw the chip groups or expand and collapse the panel.
 * Selection state is read back from the presenter rather than kept here. The hosting context is
 * cast to Activity and FragmentActivity, so the widget must live in a FragmentActivity.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.bodymap.BodyMapDialog
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.view.XMLTypefaceButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import io.reactivex.Observable
import java.util.Locale

class ExercisesFilterWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), ExerciseFilterWidgetContract.View {

    /**
     * Property initializers run before the init block, so the presenter already exists when init
     * calls onViewReady.
     */
    private val presenter = ExerciseFilterWidgetPresenter(this)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_filter, this, true)
        orientation = VERTICAL
        // Called after inflation, so any contract calls the presenter makes from here can find the
        // inflated chip groups, but before the click listeners are attached.
        presenter.onViewReady()
        findViewById<Button>(R.id.cancelFilter).setOnClickListener {
            presenter.onCancelFilter()
        }

        findViewById<Button>(R.id.applyFilter).setOnClickListener {
            presenter.onApplyFilter()
        }

        findViewById<XMLTypefaceButton>(R.id.filterButton)
            .setOnClickListener {
                // Dismiss keyboard since user starts filtering
                KeyboardUtils.hideKeyboard(context as Activity)
                presenter.onFilterRequested()
            }
        setupExerciseByMuscleSection()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Runs after super.setEnabled, so the view's own enabled flag is already updated when the
        // presenter reacts.
        presenter.onEnableChanged(enabled)
    }

    private fun setupExerciseByMuscleSection() {
        findViewById<Chip>(R.id.exercisesByMuscleChip).setOnClickListener {
            // Tapping a checkable chip toggles it, so its checked state is first resynced to the
            // presenter's selection before the picker opens.
            noMusclesSelected()
            (context as FragmentActivity).supportFragmentManager.also { fm ->
                BodyMapDialog.showAsPicker(fm, object : BodyMapDialog.MuscleSelectionListener {
                    override fun onSelected(dialog: DialogFragment, muscle: String) {
                        // Subcategory checks are cleared before the presenter records the muscle,
                        // so the two kinds of selection are not shown together.
                        findViewById<ChipGroup>(R.id.subCategoriesChipGroup).clearCheck()
                        presenter.onMuscleSelected(muscle)
                    }

                    override fun onNoneSelected(dialog: DialogFragment) {
                        noMusclesSelected()
                    }
                })

            }
        }
    }

    /**
     * A selected or preselected body part wins and leaves the muscle chip unchecked. Otherwise the
     * chip mirrors whether a muscle is selected. For example, no body part plus a selected muscle
     * checks the chip and clears the subcategory checks, while nothing selected unchecks it.
     */
    internal fun noMusclesSelected() {
        when {
            presenter.isBodyPartPreSelected() || presenter.isBodyPartSelected() ->
                findViewById<Chip>(R.id.exercisesByMuscleChip).isChecked = false
            else -> {
                (presenter.isMusclePreSelected() || presenter.isMuscleSelected()).also {
                    if (it) {
                        findViewById<ChipGroup>(R.id.subCategoriesChipGroup).clearCheck()
                    }
                    findViewById<Chip>(R.id.exercisesByMuscleChip).isChecked = it
                }
            }
        }
    }

    override fun setFiltersExpanded(expanded: Boolean) {
        if (expanded) expandFilters() else closeFilters()
    }

    /**
     * The container is hidden only in onAnimationEnd, so its content stays visible while slide_up
     * plays.
     */
    private fun closeFilters() {
        with(context) {
            AnimationUtils.loadAnimation(this, R.anim.slide_up).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) = Unit

                    override fun onAnimationStart(animation: Animation?) = Unit

                    override fun onAnimationEnd(animation: Animation?) {
                        findViewById<ConstraintLayout?>(R.id.expandableContainer)?.visibility = View.GONE
                    }
                })
            }
        }.also {
            findViewById<ConstraintLayout>(R.id.expandableContainer)
                .startAnimation(it)
        }
    }

    private fun expandFilters() {
        with(context) {
            AnimationUtils.loadAnimation(this, R.anim.slide_down)
        }.also {
            // The container is made visible before the animation starts; a GONE view would not
            // show the slide_down animation.
            findViewById<ConstraintLayout>(R.id.expandableContainer).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.expandableContainer)
                .startAnimation(it)
        }
    }

    override fun setExerciseByMuscleVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the chip takes no space when hidden.
        findViewById<Chip>(R.id.exercisesByMuscleChip).visibility = when (visible) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Rebuilds the main category chips from scratch. Each chip's text is the uppercased name,
     * while its tag keeps the original string, which is what the presenter receives.
     */
    override fun showCategories(categories: List<String>) {
        Log.d("TAG", "Measured width: ${ViewUtils.extractViewWidth(findViewById<ChipGroup>(R.id.mainCategoriesChipGroup))}")
        findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).removeAllViews()
        for (category in categories) {
            val chip =
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.chip_default,
                        findViewById<ChipGroup>(R.id.mainCategoriesChipGroup),
                        false
                    ) as Chip
            chip.text = category.uppercase(Locale.getDefault())
            chip.isCheckable = true
            chip.setCheckedIcon(null)
            chip.isClickable = true
            chip.tag = category
            findViewById<ChipGroup>(R.id.mainCategoriesChipGroup)
                .addView(chip)
        }
        // Single selection is turned on only after all chips are added, and the first chip is
        // checked before the change listener is attached, so this initial selection is not
        // reported to the presenter.
        findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).isSingleSelection = true
        findViewById<ChipGroup>(R.id.mainCategoriesChipGroup)
            .check(findViewById<ChipGroup>(R.id.mainCategoriesChipGroup)[0].id)
        findViewById<ChipGroup>(R.id.mainCategoriesChipGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                for (i in 0 until findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).childCount) {
                    findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).getChildAt(i)
                        .also { it.isClickable = it.id != findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).checkedChipId }
                }
                // When the selection is cleared, checkedId matches no chip, so the lookup gives
                // null and the presenter is not called.
                group.findViewById<Chip?>(checkedId)?.let { presenter.onCategoryChanged(it.tag.toString()) }
            }
    }

    /**
     * Removes all old subcategory chips and builds one per item. A chip starts checked only if its
     * exact string is in selected.
     */
    override fun showSubcategories(selected: List<String>, subcategories: List<String>) {
        findViewById<ChipGroup>(R.id.subCategoriesChipGroup).removeAllViews()
        for (item in subcategories) {
            createSubCategoryItemView(item, selected).also {
                findViewById<ChipGroup>(R.id.subCategoriesChipGroup).addView(it)
            }
        }
    }

    private fun createSubCategoryItemView(item: String, selected: List<String>): Chip {
        // The main category group is passed only to supply layout params, since attachToRoot is
        // false. The caller adds the chip to the subcategory group.
        val itemView =
            LayoutInflater
                .from(context).inflate(
                    R.layout.chip_default,
                    findViewById<ChipGroup>(R.id.mainCategoriesChipGroup),
                    false
                ) as Chip

        itemView.text = item.uppercase(Locale.getDefault())
        itemView.isCheckable = true
        itemView.isClickable = true
        itemView.setCheckedIcon(null)
        itemView.isChecked = selected.contains(item)

        // Checks in the subcategory group are cleared before this chip's state is inverted. The
        // presenter is called only when the chip ends up checked; unchecking here does not remove
        // a filter.
        itemView.setOnClickListener {
            findViewById<ChipGroup>(R.id.subCategoriesChipGroup).clearCheck()
            itemView.isChecked = itemView.isChecked.not()
            if (itemView.isChecked)
                presenter.addFilter(item)
        }
        return itemView
    }

    /**
     * Redraws every selected filter as a non-checkable chip with a close icon. Only the close icon
     * removes a filter, by sending its category and name to the presenter.
     */
    override fun showSelectedFilters(filters: List<SelectedFilter>) {
        findViewById<ChipGroup>(R.id.selectedTagsChipGroup).removeAllViews()
        // Chips are built in code with the Material chipStyle attribute instead of the
        // chip_default layout, with colours taken from resources.
        for (filter in filters) {
            val chip =
                Chip(
                    findViewById<ChipGroup>(R.id.selectedTagsChipGroup).context,
                    null,
                    com.google.android.material.R.attr.chipStyle
                )
            chip.isCheckable = false
            chip.isClickable = true
            chip.isCloseIconVisible = true
            chip.chipBackgroundColor =
                ContextCompat.getColorStateList(context, R.color.fitnessbuddy_filter_main_selected_background)
            chip.setTextColor(ContextCompat.getColor(context, R.color.fitnessbuddy_filter_main_selected_text))
            chip.closeIconTint =
                ContextCompat.getColorStateList(context, R.color.fitnessbuddy_filter_main_selected_text)
            chip.text = filter.name.uppercase(Locale.getDefault())
            chip.setOnCloseIconClickListener {
                presenter.onDeleteFilter(filter.category, filter.name)
            }
            findViewById<ChipGroup>(R.id.selectedTagsChipGroup).addView(chip)
        }
    }

    override fun observeFiltersChanged(): Observable<List<SelectedFilter>> {
        // Callers subscribe here and get the presenter's stream of filter lists unchanged.
        return presenter.observeFiltersChanged()
    }

    override fun selectCategory(categoryName: String) {}

    override fun setExercisesByMuscleSelected(selected: Boolean) {
        // Sets only the checked state; it does not open the picker or notify the presenter.
        findViewById<Chip>(R.id.exercisesByMuscleChip).isChecked = selected
    }
}
