/*
 * Shows a single ketones field in mmol/L that edits the model's ketones value directly. After
 * initialize, the field is created, filled from any existing value, and then observed so that each
 * change updates model.ketones. The model counts as valid once a value is present, and no log
 * button is offered.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View

import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.KetonesModel

class KetonesInputFragment : BaseInputFragment<KetonesModel>() {
    private lateinit var ketonesVh: RowViewHolder

    /**
     * With only one field the form is either filled or empty, so it never reports a partial state.
     */
    override fun isModePartiallyFilled(): Boolean = false
    override fun isModelValid(): Boolean = model.ketones != null

    override fun isLogButtonShown(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("ketones")
        ketonesVh = addFormField("Ketones", "mmol/L")
        // The existing value is filled in before the observer is attached, and a null value leaves
        // the field empty.
        model.ketones?.let { ketonesVh.itemValue.setText(it.toString()) }
        observeValueChanges(ketonesVh) { _, value ->
            model.ketones = value?.toDouble()
        }
    }

    override fun logButtonText(): String = ""

    companion object {
        fun newInstance(model: KetonesModel): KetonesInputFragment =
            KetonesInputFragment().apply {
                arguments = BaseCategoryModelFragment.createStartingBundle(model)
            }
    }
}
