/*
 * Stores one circuit's values and returns each, unchanged, through the Circuit accessors; warmup
 * defaults to false.
 */
package com.tellalio.android.argus.new_workoutplayer.model

class CircuitImpl(
    private val type: String,
    private val sets: Int,
    private val rest: String,
    private val exercises: List<CircuitExercise>,
    private val warmup: Boolean = false
) : Circuit {
    override fun warmup(): Boolean {
        return warmup
    }

    override fun type(): String {
        return type
    }

    override fun sets(): Int {
        return sets
    }

    /**
     * Narrows the interface's String? return to String, since rest is required here; callers going
     * through Circuit still see a nullable type.
     */
    override fun rest(): String {
        return rest
    }

    override fun exercises(): List<CircuitExercise> {
        return exercises
    }
}
