/*
 * Builds one decimal input row per medicine in the list model and writes each typed value back as
 * that medicine's dose. Each row is matched to its medicine through the row view's tag, using
 * MedicineModel.getBy. A cleared field sets the dose to null. The "valid" check and the "filled"
 * check both come down to every medicine having a dose, which the hosting activity requires before
 * it saves.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.utils.DecimalPlacesLimiter
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.MedicinesListModel
import com.tellalio.android.argus.v3logger.SocialModel
import com.tellalio.android.argus.v3logger.form.BaseInputFragment

class MedicinesInputFragment : BaseInputFragment<MedicinesListModel>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("medicine", null, false)
        for (medicine in model.medicines.map { it.medicine }) {
            // Each medicine must have a name, because a null name throws here; the name serves as
            // both label and hint.
            val hint: String = medicine.name!!
            val row: RowViewHolder =
                addFormField(hint, medicine.units, hint)
            val editText: EditText = row.itemValue
            // Limits how many decimal places can be typed into the dose field.
            editText.addTextChangedListener(DecimalPlacesLimiter(editText))
            observeValueChanges(row) { formRowHolder, value ->
                with(MedicineModel) { model.medicines.getBy(formRowHolder.itemView.tag) }?.dose = value?.toDouble()
            }
        }
    }

    override fun logButtonText(): String = ""

    override fun applySocialData(socialModel: SocialModel) {
        // The social data is copied onto every medicine before the base class applies it to the
        // list model.
        model.medicines.forEach { it.socialModel = socialModel }
        super.applySocialData(socialModel)
    }

    private fun allHaveDoses(): Boolean {
        return with(MedicineModel) { model.medicines.allMedicinesHaveDoses() }
    }

    override fun isModePartiallyFilled(): Boolean = false

    override fun isLogButtonShown(): Boolean = false

    override fun isModelValid(): Boolean = allHaveDoses()

    fun areFieldsFilled() = allHaveDoses()

    companion object {
        // The list model travels in the fragment arguments, so it can be rebuilt from them.
        fun newInstance(model: MedicinesListModel): MedicinesInputFragment =
            MedicinesInputFragment().apply {
                arguments = BaseCategoryModelFragment.createStartingBundle(model)
            }
    }
}
