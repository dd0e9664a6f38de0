/*
 * Handles a click on a segment drawn over the result image. In delete mode it asks the fragment to
 * confirm deleting the segment and skips views with no segment data; otherwise it publishes the
 * segment as selected.
 */
package com.tellalio.android.foodlenslibrary.fragment

import android.util.Size
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tellalio.android.foodlenslibrary.views.SegmentView
import com.tellalio.android.foodlenslibrary.views.SegmentViewMode

internal class ResultFragmentSegmentClickListener(
    private val segmentView: SegmentView,
    private val fragment: ResultFragment,
    private val imageSizePixel: Size,
    private val parentLayout: ConstraintLayout,
    private val width: Float,
    private val height: Float
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (segmentView.mode == SegmentViewMode.DELETE) {
            segmentView.foodSegment?.let {
                fragment.showDeleteDialogue(it)
            }
        } else {
            // Uses postValue, and the clicked view must be a SegmentView or the cast throws.
            fragment.viewModel.selectedSegment.postValue((view as SegmentView).foodSegment)
        }
    }
}
