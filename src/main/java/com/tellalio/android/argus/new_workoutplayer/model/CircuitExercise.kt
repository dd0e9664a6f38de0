/*
 * Read-only, serializable view of one exercise; reps and duration are nullable, so either may be
 * absent.
 */
package com.tellalio.android.argus.new_workoutplayer.model

import java.io.Serializable

interface CircuitExercise: Serializable {
    fun reps(): Int?
    fun duration(): Int?
    fun exerciseId(): String
    fun exerciseName(): String
    fun exerciseType(): String
}
