/*
 * Value type for one chosen filter, pairing a tag name with its category, with length and
 * emptiness taken from the name.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter

data class SelectedFilter(override val name: String,
                          override val category: String) : ExerciseFilter {

    /**
     * Computed once at construction.
     */
    override val length: Int = name.length

    override fun isEmpty(): Boolean {
        return name.isEmpty()
    }

}
