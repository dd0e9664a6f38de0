package com.tellalio.android.argus.new_workoutplayer

import java.io.Serializable

/**
 * One step of a video workout, played in order: an exercise video counted by reps or by time, or
 * a rest. Serializable, as the workout travels in the fragment's arguments.
 */
sealed class Part(
    val localVideoUrl: String,
    val warmup: Boolean,
    val playbackOptions: List<VideoSegment>
) : Serializable

/** An exercise the user repeats [reps] times; the user moves on by a swipe. */
class RepsVideoPart(
    localVideoUrl: String,
    val name: String,
    val reps: Int,
    warmup: Boolean,
    playbackOptions: List<VideoSegment>
) : Part(localVideoUrl, warmup, playbackOptions)

/** An exercise held for [duration] seconds; the player moves on when it ends. */
class DurationVideoPart(
    localVideoUrl: String,
    val name: String,
    val duration: Int,
    warmup: Boolean,
    playbackOptions: List<VideoSegment>
) : Part(localVideoUrl, warmup, playbackOptions)

/** A rest of [duration] seconds between exercises; it has no video of its own. */
class BreakPart(val duration: Int) : Part("", false, emptyList())
