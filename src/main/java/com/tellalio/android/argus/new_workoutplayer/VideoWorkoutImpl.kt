/*
 * Holds a serializable bundle of video workout data: the total duration, parts, segment indexes
 * and source DailyWorkout. Each VideoWorkout accessor returns the stored reference unchanged,
 * without copying.
 */
package com.tellalio.android.argus.new_workoutplayer

import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import java.io.Serializable

class VideoWorkoutImpl(
    private val duration: Long,
    private val parts: List<Part>,
    private val segmentIndexes: List<Int>,
    private val workout: DailyWorkout
) : VideoWorkout, Serializable {

    override fun dailyWorkout(): DailyWorkout {
        return workout
    }

    override fun duration(): Long {
        return duration
    }

    override fun parts(): List<Part> {
        return parts
    }

    override fun segmentIndexes(): List<Int> {
        return segmentIndexes
    }
}
