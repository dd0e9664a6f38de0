/*
 * Configures ExercisesMapper to flatten every group and add no category items. Its category naming
 * puts any exercise with a positive log count under a localized, upper-cased recent title and uses
 * the default otherwise.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import android.content.Context

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

import java.util.Locale

class RecentExercisesMapper(
    val context: Context,
) : ExercisesMapper(
    replaceSingleItemGroupsWithItems = false,
    addCategoryItem = false,
) {

    override fun createCategoryName(exercise: Exercise): String {
        return if (exercise.logCount > 0) {
            context.getString(R.string.recent_exercise_category_title).uppercase(Locale.getDefault())
        } else {
            super.createCategoryName(exercise)
        }
    }
}
