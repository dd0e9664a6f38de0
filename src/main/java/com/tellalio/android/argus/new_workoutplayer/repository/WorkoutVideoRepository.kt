/*
 * Declares a lookup from an exercise name to its local video file, which may be null.
 */
package com.tellalio.android.argus.new_workoutplayer.repository

import java.io.File

interface WorkoutVideoRepository {
    fun getFileForExercise(exerciseName: String): File?
}
