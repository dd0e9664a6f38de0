/*
 * Toggles an exercise group row between expanded and collapsed when it arrives as a Consumer
 * value, updating the row's arrow and background, refreshing that row through the adapter, and
 * then inserting its sub-items directly after it or removing them. Groups with no sub-items are
 * ignored.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseGroupListItem
import io.reactivex.functions.Consumer

class GroupExpandingAction(val listAdapter: ListAdapterAccess<BaseExerciseListItem>) : Consumer<ExerciseGroupListItem> {

    override fun accept(it: ExerciseGroupListItem) {
        // This early return also keeps subItems[size - 1] below from running on an empty list.
        if (!it.hasSubItems()) {
            return
        }
        if (it.isExpanded) {
            onCollapsing(it)
        } else {
            onExpanding(it)
        }

    }

    private fun onExpanding(it: ExerciseGroupListItem) {
        it.isExpanded = true
        it.showArrow = true
        it.background = R.drawable.exercise_group_item_background_opened
        // The group row is refreshed before sub-items are inserted, so its index is still its
        // pre-insertion position.
        val indexOfItem = listAdapter.indexOfItem(it)
        listAdapter.notifyItemChanged(indexOfItem)
        val subItems = it.subItems

        // Every sub-item except the last gets the middle background; with 3 sub-items, indices 0
        // and 1 get middle and index 2 gets the end style and extra bottom margin.
        for (i in 0 until subItems.size - 1) {
            val subItem = subItems[i]
            subItem.background = R.drawable.exercise_group_item_background_middle
        }
        val subItem = subItems[subItems.size - 1]
        subItem.background = R.drawable.exercise_group_item_background_end
        subItem.bottomMargin = R.dimen.exercise_item_last_bottom_margin
        listAdapter.addItemsAfter(it, subItems)
    }

    private fun onCollapsing(it: ExerciseGroupListItem) {
        it.isExpanded = false
        it.background = R.drawable.exercise_group_item_background_closed
        it.showArrow = false
        val indexOfItem = listAdapter.indexOfItem(it)
        listAdapter.notifyItemChanged(indexOfItem)
        // Removes the same list instances that onExpanding inserted.
        listAdapter.removeItems(it.subItems)
    }
}
