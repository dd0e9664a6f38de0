package com.tellalio.android.argus.new_workoutplayer

import androidx.databinding.BindingAdapter

import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar

/**
 * Layouts bind app:segments to the number of segments the bar is divided into.
 */
@BindingAdapter("app:segments")
fun setSegments(bar: SegmentedProgressBar, count: Int) {
    bar.setSegmentCount(count)
}
