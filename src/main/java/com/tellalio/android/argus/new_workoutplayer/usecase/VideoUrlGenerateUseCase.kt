/*
 * Declares the contract for building a playable video URL from an exercise.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

interface VideoUrlGenerateUseCase {
    fun generateUrl(exercise: Exercise): String
}
