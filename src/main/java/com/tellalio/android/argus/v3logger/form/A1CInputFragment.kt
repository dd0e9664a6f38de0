/*
 * Shows a form with a single A1C percentage field. The field is filled from model.a1c and any edit
 * is written back to it. The model counts as valid whenever a value is present, and the log button
 * is reported as not shown. newInstance puts the model into the fragment arguments.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.v3logger.A1CModel
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment

class A1CInputFragment : BaseInputFragment<A1CModel>() {
    override fun isModelValid(): Boolean {
        return model.a1c != null
    }


    override fun logButtonText(): String {
        return ""
    }

    override fun isModePartiallyFilled(): Boolean {
        return false
    }


    override fun isLogButtonShown(): Boolean {
        return false
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("a1c", null, false)

        val holder: RowViewHolder = addFormField("A1C", "%")
        model.a1c?.let { holder.itemValue.setText(it.toDouble().toString()) }
        observeValueChanges(holder) { _, it: Number? ->
            model.a1c = it?.toDouble()
        }
    }

    companion object {
        fun newInstance(model: A1CModel): A1CInputFragment {
            return A1CInputFragment().apply {
                arguments = BaseCategoryModelFragment.createStartingBundle(model)
            }
        }
    }
}
