/*
 * Collects a weight in the profile's units and an optional body-fat percentage. onViewCreated only
 * calls initialize, and both fields are built in onUserReady once a profile is available, because
 * the weight label and the model's weightUnit come from the user's units. Each field is filled
 * from the model before its observer writes edits back.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.WeightModel

class WeightInputFragment : BaseInputFragment<WeightModel>() {
    override fun isModePartiallyFilled(): Boolean = false
    /**
     * Body fat is optional, so only the weight decides validity.
     */
    override fun isModelValid(): Boolean = model.weightInUserUnits != null

    override fun isLogButtonShown(): Boolean = false

    override fun onUserReady(user: UserProfile) {
        val weightVh = addFormField("Weight", user.unitsOrDefault.abbreviation())
        val bodyFatVh = addFormField("Body Fat", "%")
        // Records the unit the weight is entered in, taken from the same value that supplies the
        // field's label.
        model.weightUnit = user.unitsOrDefault
        model.weightInUserUnits?.let { weightVh.itemValue.setText(it.toString()) }
        observeValueChanges(weightVh) { _, value ->
            model.weightInUserUnits = value?.toDouble()
        }
        model.bodyFat?.let { bodyFatVh.itemValue.setText(it.toString()) }
        observeValueChanges(bodyFatVh) { _, value ->
            model.bodyFat = value?.toDouble()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("weight")
    }

    override fun logButtonText(): String = ""

    companion object {
        fun newInstance(model: WeightModel): WeightInputFragment =
            WeightInputFragment().apply {
                arguments = BaseCategoryModelFragment.createStartingBundle(model)
            }
    }
}
