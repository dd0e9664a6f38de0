/*
 * Declares building a playable video workout and the music tracks it needs, with or without warmup
 * circuits, delivered as an RxJava Single.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import io.reactivex.Single

interface PrepareVideoWorkoutUseCase {
    fun prepare(workout: DailyWorkout, warmup: Boolean, audioTrackNames: List<String>): Single<VideoWorkout>
}
