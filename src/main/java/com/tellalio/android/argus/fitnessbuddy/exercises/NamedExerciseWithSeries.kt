/*
 * Extends SeriesContainer with a read-only name and integer type.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

interface NamedExerciseWithSeries: SeriesContainer {
    val name: String
    val type: Int
}
