/*
 * Stores one exercise's values and returns each, unchanged, through the CircuitExercise accessors.
 */
package com.tellalio.android.argus.new_workoutplayer.model

/**
 * reps and duration default to null, so a timed exercise can pass only duration (for example
 * duration = 30), and reps() then returns null.
 */
class CircuitExerciseImpl(
    private val reps: Int? = null,
    private val duration: Int? = null,
    private val exerciseId: String,
    private val exerciseName: String,
    private val exerciseType: String,
) : CircuitExercise {
    override fun reps(): Int? {
        return reps
    }

    override fun duration(): Int? {
        return duration
    }

    override fun exerciseId(): String {
        return exerciseId
    }

    override fun exerciseName(): String {
        return exerciseName
    }

    override fun exerciseType(): String {
        return exerciseType
    }
}
