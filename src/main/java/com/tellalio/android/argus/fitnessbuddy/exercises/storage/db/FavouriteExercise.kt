/*
 * Carries just the id of an exercise marked as favourite.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

class FavouriteExercise {
    var exerciseId: Long = 0
}
