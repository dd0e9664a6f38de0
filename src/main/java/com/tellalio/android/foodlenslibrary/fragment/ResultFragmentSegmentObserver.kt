/*
 * Reacts to a new food segment by drawing it on the fragment and ignores null values. Segments
 * that already have categories are only drawn; others are drawn and then sent for recognition.
 */
package com.tellalio.android.foodlenslibrary.fragment

import androidx.lifecycle.Observer
import com.tellalio.android.foodlenslibrary.api.Resource
import com.tellalio.android.foodlenslibrary.model.FoodSegment
import com.orhanobut.logger.Logger

internal class ResultFragmentSegmentObserver<T>(
    private val fragment: ResultFragment,
) : Observer<FoodSegment?> {
    override fun onChanged(newSegment: FoodSegment?) {
        newSegment?.let { segment ->
            Logger.i("newSegment.observe")
            if (segment.hasCategories) {
                fragment.loadUIWithSegments(listOf(segment))
            } else {
                fragment.loadUIWithSegments(listOf(segment))
                // Each uncategorised segment starts a new request and a new observer, tied to the
                // view lifecycle, that forwards every loading state to the fragment.
                fragment.viewModel.recognizeSegment(segment).observe(
                    fragment.viewLifecycleOwner,
                    object : Observer<Resource<Boolean?>> {
                        override fun onChanged(t: Resource<Boolean?>) {
                            fragment.setupLoadingResource(t)
                        }
                    },
                )
            }
        }
    }
}
