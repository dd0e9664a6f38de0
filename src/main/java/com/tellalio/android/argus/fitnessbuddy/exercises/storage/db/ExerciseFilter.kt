/*
 * Describes one filter as a category key, the value to match and its length.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

interface ExerciseFilter {

    fun isEmpty():Boolean
    val category:String?
    val name:String
    val length:Int
}
