/*
 * View callbacks for showing an exercise's favourite status and opening its history by exercise
 * id.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

interface CanDisplayFavorite {

    fun displayFavoriteStatus(isFavorite: Boolean)

    fun displayExerciseHistory(exerciseId: Long)
}
