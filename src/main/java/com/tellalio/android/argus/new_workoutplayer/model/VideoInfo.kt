/*
 * Pairs a video URL with its list of segments; data-class equality compares both.
 */
package com.tellalio.android.argus.new_workoutplayer.model

import com.tellalio.android.argus.new_workoutplayer.VideoSegment

data class VideoInfo(val videoUrl: String, val segments: List<VideoSegment>)
