/*
 * Row base class: viewType picks the holder, id is random per instance.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import java.util.UUID

open class LoggedExerciseItem(
    val viewType: Int,
    val id: Long = UUID.randomUUID().mostSignificantBits
)
