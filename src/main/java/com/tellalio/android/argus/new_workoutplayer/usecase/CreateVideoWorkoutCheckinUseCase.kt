/*
 * Declares how a finished video workout and its start time in milliseconds become a check-in.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout

interface CreateVideoWorkoutCheckinUseCase {
    fun create(workout: DailyWorkout, startTime: Long): CheckIn
}
