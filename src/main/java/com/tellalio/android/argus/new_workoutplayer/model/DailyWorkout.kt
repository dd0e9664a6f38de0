/*
 * Read-only, serializable description of one scheduled workout: its identity, week and day
 * position, category, type, tags, calories and circuits, plus a duration given both as an Int and
 * as text.
 */
package com.tellalio.android.argus.new_workoutplayer.model

import java.io.Serializable

interface DailyWorkout : Serializable {
    fun calories(): Int
    fun circuits(): List<Circuit>
    fun dayNumber(): Int
    fun duration(): Int
    fun id(): String
    fun tags(): List<String>
    fun weekNumber(): Int
    fun workoutCategory(): String
    fun workoutDuration(): String
    fun workoutName(): String
    fun workoutType(): String
}
