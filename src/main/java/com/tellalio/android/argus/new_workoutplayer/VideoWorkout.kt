/*
 * Describes a playable workout: its parts, duration, segment start indexes and the daily workout
 * used for the check-in.
 */
package com.tellalio.android.argus.new_workoutplayer

import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout

import java.io.Serializable

interface VideoWorkout : Serializable {
    fun parts() : List<Part>
    fun duration() : Long
    fun segmentIndexes() : List<Int>
    fun dailyWorkout() : DailyWorkout
}
