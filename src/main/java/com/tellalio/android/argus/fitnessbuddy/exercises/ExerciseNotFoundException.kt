/*
 * Throwable reporting a missing exercise, with its id in the message.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

class ExerciseNotFoundException(id: Long) : Throwable("Exercise of id $id not found.")
