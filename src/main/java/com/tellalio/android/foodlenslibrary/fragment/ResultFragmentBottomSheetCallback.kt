/*
 * Gives BottomSheetBehavior a callback that reacts to nothing. The internal constructor limits
 * construction to this module, while the class itself stays public.
 */
package com.tellalio.android.foodlenslibrary.fragment

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheet callback that ignores slide and state changes.
 */
class ResultFragmentBottomSheetCallback internal constructor() : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(
        bs: View,
        slideOffset: Float,
    ) {
    }

    override fun onStateChanged(
        bottomSheet: View,
        newState: Int,
    ) {
    }
}
