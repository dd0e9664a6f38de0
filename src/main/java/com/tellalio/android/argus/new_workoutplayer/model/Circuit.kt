/*
 * Read-only, serializable view of one circuit: warmup flag, type, set count, optional rest text
 * and exercises.
 */
package com.tellalio.android.argus.new_workoutplayer.model

import java.io.Serializable

interface Circuit: Serializable {
    fun warmup(): Boolean
    fun type(): String
    fun sets(): Int
    fun rest(): String?
    fun exercises(): List<CircuitExercise>
}
