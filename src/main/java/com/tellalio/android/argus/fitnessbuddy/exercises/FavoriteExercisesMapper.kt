/*
 * Configures ExercisesMapper to flatten every group and add no category items. Its category naming
 * puts favourite exercises under a localized, upper-cased favourites title and uses the default
 * for the rest.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import android.content.Context

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

import java.util.Locale

class FavoriteExercisesMapper(
    val context: Context
) : ExercisesMapper(replaceSingleItemGroupsWithItems = false, addCategoryItem = false) {

    override fun createCategoryName(exercise: Exercise): String {
        return if (exercise.isFavourite) {
            context.getString(R.string.favorite_exercise_category_title).uppercase(Locale.getDefault())
        } else {
            super.createCategoryName(exercise)
        }
    }
}
