/*
 * Hosts a MedicinesInputFragment where the user enters doses for one or more medicines, then hands
 * the edited list back to the calling fragment. Callers go through startForResult, which maps
 * Medicine objects into a MedicinesListModel and parcels it into the intent. onCreate reads that
 * model back, clears the extras, wires the fragment's change callbacks to the binding's view model
 * and pushes the fragment. Save returns the fragment's model under RESULT_MODEL_KEY with RESULT_OK
 * once every medicine has a dose; the toolbar cross returns RESULT_CANCELED with no data.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityMedicineBinding
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.v3logger.CategoryModel
import com.tellalio.android.argus.v3logger.LogCategoryImpl
import com.tellalio.android.argus.v3logger.MedicinesListModel
import com.tellalio.android.argus.v3logger.form.ModelChangedListener
import com.tellalio.android.argus.view.CenteredCustomFontView

class MedicinesInputActivity : BaseFragmentActivity() {

    private lateinit var binding: ActivityMedicineBinding

    lateinit var model: MedicinesListModel

    companion object {
        /**
         * One mapper instance is shared by every startForResult call.
         */
        val medicineMapper = MedicineMapper.Default()

        const val RESULT_MODEL_KEY = "RESULT_MODEL_KEY"

        private const val MEDICINES_KEY = "MedicineData"

        fun startForResult(fragment: Fragment, medicine: Medicine, requestCode: Int) {
            startForResult(fragment, listOf(medicine), requestCode)
        }

        /**
         * The mapped list is copied into a mutable list so the form can edit it; a single medicine
         * arrives here as a one-element list.
         */
        fun startForResult(fragment: Fragment, medicines: List<Medicine>, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), MedicinesInputActivity::class.java)
            val listModel = medicineMapper.map(medicines)
            intent.putExtra(MEDICINES_KEY, MedicinesListModel(listModel.toMutableList()))
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medicine)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine)


        // The activity must be started through startForResult, because a missing extras bundle or
        // model throws here.
        val extras = intent.extras!!
        model = extras.getParcelable(MEDICINES_KEY)!!
        // The model has already been taken out, so the parcelled copy is dropped from the intent.
        extras.clear()

        val inputFragment = MedicinesInputFragment.newInstance(model)

        findViewById<CenteredCustomFontView>(R.id.saveMedicine).setOnClickListener { _:View ->
            if (!inputFragment.areFieldsFilled()) {
                ToastUtils.makeInfoToast(this, getString(R.string.please_fill_in_values), Toast.LENGTH_LONG).show()
            } else {
                if (inputFragment.isModelValid()) {
                    val temp = inputFragment.model
                    // If the binding has no view model, the safe call skips this notification and
                    // the result is still returned.
                    binding.viewModel?.onModelSaved(LogCategoryImpl.MEDICINE, temp)
                    setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_MODEL_KEY, temp))
                    finish()
                }
            }
        }
        // Edits and invalid states from the fragment are forwarded to the view model, which can be
        // null and then ignores them.
        inputFragment.modelListener = (object : ModelChangedListener {
            override fun onModelChanged(model: CategoryModel, isPartiallyFilled: Boolean) {
                binding.viewModel?.onModelChanged(model.category, model, isPartiallyFilled)
            }

            override fun onModelInvalid(model: CategoryModel) {
                binding.viewModel?.onModelInvalid(model)
            }

            // Saving is handled by the save button above, so this callback does nothing.
            override fun onModelSaved(model: CategoryModel) {
            }
        })

        binding.toolbarCross.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // The listener is attached before the fragment is pushed.
        push(inputFragment)
    }
}
