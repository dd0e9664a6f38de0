/*
 * Common shape of every exercise list row: a view-type code, an id, a custom flag and nested
 * exercise rows.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list.items

import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType

interface BaseExerciseListItem {
    @ExerciseItemViewType.Type
    val viewType: Int

    /**
     * True only when subItems has at least one entry.
     */
    fun hasSubItems(): Boolean {
        return !subItems.isEmpty()
    }

    val id: Any

    val isCustom: Boolean

    val subItems: List<ExerciseListItem>
}
