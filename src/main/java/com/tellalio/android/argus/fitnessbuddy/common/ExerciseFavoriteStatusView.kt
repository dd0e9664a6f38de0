/*
 * Shows a short toast telling the user whether an exercise was added to or removed from favorites;
 * the exercise-history callback of CanDisplayFavorite does nothing here.
 */
package com.tellalio.android.argus.fitnessbuddy.common

import android.content.Context
import android.widget.Toast
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CanDisplayFavorite

class ExerciseFavoriteStatusView(private val context: Context) : CanDisplayFavorite {

    override fun displayFavoriteStatus(isFavorite: Boolean) {
        Toast.makeText(context, getFavoriteText(isFavorite), Toast.LENGTH_SHORT).show()
    }

    override fun displayExerciseHistory(exerciseId: Long) {
        //do nothing
    }

    /**
     * True maps to the added-to-favorites string and false to the removed-from-favorites string,
     * and the resource id is passed straight to Toast.makeText.
     */
    private fun getFavoriteText(favorite: Boolean) =
        if (favorite) R.string.fb_exercise_added_to_favorite else R.string.fb_exercise_removed_from_favorites
}
