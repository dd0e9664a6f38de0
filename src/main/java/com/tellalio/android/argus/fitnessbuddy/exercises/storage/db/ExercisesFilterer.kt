/*
 * Common contract for turning a list of filters into the matching exercises.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

interface ExercisesFilterer<out T> {

     fun filter(filters: List<ExerciseFilter>):List<T>
}
