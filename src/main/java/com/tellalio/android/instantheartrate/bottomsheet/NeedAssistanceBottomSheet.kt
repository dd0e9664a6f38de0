/*
 * Bottom sheet with two rows that each start a help activity with the fragment's context, and a
 * cancel button that closes the sheet and posts to TellalioEventBus. Listeners are attached in
 * onViewCreated, so they exist only once the inflated layout is in place.
 */
package com.tellalio.android.instantheartrate.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.R
import com.tellalio.android.argus.heartrate_setup.MeasurementINotCompletingActivity
import com.tellalio.android.argus.heartrate_setup.MeasurementInaccurateActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class NeedAssistanceBottomSheet : BottomSheetDialogFragment() {
    companion object {
        /**
         * Takes no arguments, so nothing is put in a Bundle.
         */
        fun newInstance(): NeedAssistanceBottomSheet = NeedAssistanceBottomSheet()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        return inflater.inflate(
            R.layout.need_assistance_bottom_sheet_view,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Row clicks start the activity but leave the sheet open; only cancel dismisses it.
        requireView().findViewById<ConstraintLayout>(R.id.mesurement_not_completing)
            .setOnClickListener {
                MeasurementINotCompletingActivity.start(requireContext())
            }
        requireView().findViewById<ConstraintLayout>(R.id.measurement_inaccurate)
            .setOnClickListener {
                MeasurementInaccurateActivity.start(requireContext())
            }
        requireView().findViewById<XMLTypefaceTextView>(R.id.cancelBtn)
            .setOnClickListener {
                // Dismisses first, then reports the cancellation through TellalioEventBus using the
                // fragment's context.
                dismiss()
                TellalioEventBus.needAssistanceCancelEvent(requireContext())
            }
    }
}
