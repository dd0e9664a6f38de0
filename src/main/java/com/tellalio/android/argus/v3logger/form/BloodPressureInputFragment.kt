/*
 * Edits a blood pressure reading made of systolic, diastolic and heart rate values in a
 * BloodPressureModel. Three rows with fixed units are built in onViewCreated, prefilled from the
 * model, then observed so each edit writes back to its own model field. The model is valid only
 * when all three values are set.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.BloodPressureModel

class BloodPressureInputFragment : BaseInputFragment<BloodPressureModel>() {
    private lateinit var systolicVh: RowViewHolder
    private lateinit var diastolicVh: RowViewHolder
    private lateinit var heartRateVh: RowViewHolder

    /**
     * True when some but not all of the three values are set: systolic 120 with the others null
     * gives true, and all three null gives false.
     */
    override fun isModePartiallyFilled(): Boolean
        = !((model.systolic != null) && (model.diastolic != null) && (model.hr != null)) &&
                (model.systolic != null || model.diastolic != null || model.hr != null)

    override fun isModelValid(): Boolean
        = model.diastolic != null && model.systolic != null && model.hr != null

    override fun isLogButtonShown(): Boolean = false

    override fun logButtonText(): String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("bloodpressure", null, false)

        systolicVh = addFormField("Systolic", "mmHg")
        diastolicVh = addFormField("Diastolic", "mmHg")
        heartRateVh = addFormField("Heart Rate", "bpm")

        // Values are shown and stored as whole numbers; toInt drops any fraction, so 120.7 becomes
        // 120.
        model.systolic?.let { systolicVh.itemValue.setText(it.toInt().toString()) }
        model.diastolic?.let { diastolicVh.itemValue.setText(it.toInt().toString()) }
        model.hr?.let { heartRateVh.itemValue.setText(it.toInt().toString()) }

        observeValueChanges(systolicVh) { _, value -> model.systolic = value?.toInt() }
        observeValueChanges(diastolicVh) { _, value -> model.diastolic = value?.toInt() }
        observeValueChanges(heartRateVh) { _, value -> model.hr = value?.toInt() }
    }

    companion object {
        fun newInstance(model: BloodPressureModel): BloodPressureInputFragment =
                BloodPressureInputFragment().apply {
                    arguments = BaseCategoryModelFragment.createStartingBundle(model)
                }
    }
}
