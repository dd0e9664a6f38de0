/*
 * Declares reading the list of video segments for a stored exercise; the read may fail with an
 * IOException.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.new_workoutplayer.VideoSegment
import java.io.IOException

interface ReadPlaybackUseCase {
    @Throws(IOException::class)
    fun read(exerciseDB: Exercise): List<VideoSegment>
}
