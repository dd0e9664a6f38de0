/*
 * Wraps the nullable CheckIn of a finished workout; null means no check-in is carried.
 */
package com.tellalio.android.argus.new_workoutplayer

import com.tellalio.android.argus.api.model.CheckIn

data class WorkoutFinished(val checkin: CheckIn?)
