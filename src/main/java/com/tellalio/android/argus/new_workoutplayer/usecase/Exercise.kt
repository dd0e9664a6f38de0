/*
 * A value key with data-class equality, used to merge repeated exercises when counting sets.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

data class Exercise(
    val exerciseId: String,
    val exerciseType: String,
    val exerciseName: String
)
