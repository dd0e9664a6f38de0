/*
 * Bottom sheet with three support rows and a cancel button, wired in onViewCreated. Two rows start
 * activities with the fragment's context. The third opens technical support through a new
 * TechnicalSupportPresenter and passes this sheet as its Screen, which is why the class implements
 * that interface. Cancel only dismisses the sheet.
 */
package com.tellalio.android.instantheartrate.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.rate.KnowledgeBaseActivity
import com.tellalio.android.argus.rate.SuggestionActivity
import com.tellalio.android.argus.rate.TechnicalSupportPresenter
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class StrugglingToTakeMeasurementBottomSheet : BottomSheetDialogFragment(), TechnicalSupportPresenter.Screen {
    companion object {
        fun newInstance(): StrugglingToTakeMeasurementBottomSheet =
            StrugglingToTakeMeasurementBottomSheet()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here; the fragment returns the view for the dialog to
        // host.
        return inflater.inflate(
            R.layout.struggling_to_take_measurement_bottom_sheet_view,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.check_knowledge_base)
            .setOnClickListener {
                // The sheet stays open after these rows start their activities; only cancel
                // dismisses it.
                KnowledgeBaseActivity.start(requireContext())
            }
        requireView().findViewById<ConstraintLayout>(R.id.give_suggestion)
            .setOnClickListener {
                SuggestionActivity.start(requireContext())
            }
        requireView().findViewById<ConstraintLayout>(R.id.report_bug)
            .setOnClickListener {
                // A new presenter is made on each click, so no presenter state is kept between
                // clicks.
                TechnicalSupportPresenter().open(this, null)
            }
        requireView().findViewById<XMLTypefaceTextView>(R.id.cancelBtn)
            .setOnClickListener {
                dismiss()
            }
    }
}
