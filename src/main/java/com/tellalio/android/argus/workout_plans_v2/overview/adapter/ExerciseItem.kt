/*
 * Exercise row for the workout detail list. The exercise must be set before binding, because
 * reading an unset lateinit property throws.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import com.tellalio.android.argus.workout_plans_v2.overview.model.CircuitExerciseJson

class ExerciseItem: ListItem() {
    lateinit var exercise: CircuitExerciseJson

    override val type: Int
    get() = TYPE_EXERCISE
}
