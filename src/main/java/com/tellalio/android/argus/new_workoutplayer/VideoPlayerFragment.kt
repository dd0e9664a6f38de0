package com.tellalio.android.argus.new_workoutplayer

import androidx.databinding.BindingAdapter

import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar

/**
 * Layouts bind app:segmentCompleted to the bar's completed-segment count.
 */
@BindingAdapter("app:segmentCompleted")
fun segmentCompletedAction(bar: SegmentedProgressBar, value: Int) {
    bar.setCompletedSegments(value)
}
