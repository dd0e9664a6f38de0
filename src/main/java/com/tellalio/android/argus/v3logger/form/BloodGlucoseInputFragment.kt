/*
 * Edits one blood glucose reading stored in a BloodGlucoseModel. The single input row is added in
 * onUserReady, not onViewCreated, because its unit label comes from the user profile; edits then
 * flow from the row into model.glucose.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.BloodGlucoseModel

class BloodGlucoseInputFragment : BaseInputFragment<BloodGlucoseModel>() {
    override fun isModelValid(): Boolean
        = model.glucose != null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("glucose", null, false)
    }

    override fun isLogButtonShown(): Boolean = false

    override fun isModePartiallyFilled(): Boolean
        = false

    override fun logButtonText(): String = ""

    override fun onUserReady(user: UserProfile) {
        val vh = addFormField("Blood Glucose", user.glucoseUnitsOrDefault)
        // Prefills an existing value as Double text, so 5 shows as 5.0; this runs before the row
        // is observed.
        model.glucose?.let { vh.itemValue.setText(it.toDouble().toString()) }
        val setter: (RowViewHolder, Number?) -> Unit =
                { _, value -> model.glucose = value?.toDouble() }
        observeValueChanges(vh, setter)
        // Stores the same unit shown on the label, so the value and its unit stay consistent.
        model.glucoseUnit = user.glucoseUnitsOrDefault
    }

    companion object {
        fun newInstance(model: BloodGlucoseModel): BloodGlucoseInputFragment =
                BloodGlucoseInputFragment().apply {
                    arguments = BaseCategoryModelFragment.createStartingBundle(model)
                }
    }
}
