/*
 * Asks for the dose taken of a flexible-dosage medicine from the arguments and passes it to a
 * MedicineListViewModel. The set-up order matches the fixed/flexible question dialog: disposable,
 * then the view-model subscription, then the argument, then the binding. Done always reports a
 * number and Cancel only closes the dialog locally. Otherwise the dialog closes when the view
 * model's dismissDialog stream emits.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.DialogMedicineFlexibleDosageInputBinding
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.MedicineListViewModel

import io.reactivex.disposables.CompositeDisposable

/** A dialog shown for flexible dosage medicines. Asks the user for the dose taken, offering the last taken dose as a shortcut. */
class MedicineFlexibleDosageInputDialog : DialogFragment() {
    private lateinit var disposable: CompositeDisposable
    private lateinit var viewModel: MedicineListViewModel
    private lateinit var medicine: Medicine

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity
        // Created first because initViewModel adds its subscription to it.
        disposable = CompositeDisposable()
        initViewModel()
        val builder = AlertDialog.Builder(context!!)
        initArguments()
        val binding = initBinding()

        binding.medicineName = medicine.name
        // The stored dose is truncated for display, so 2.7 shows as 2.
        binding.lastDosageTaken = medicine.dosage.toInt()
        val dialog = builder.setView(binding.root).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.doneButton.setOnClickListener {
            val input = binding.flexibleDosageInput.input.text.toString()
            // Empty or unparseable input falls back to 0.0, so "abc" still reports 0.0.
            val dosage : Double = if(input.isEmpty()) 0.0 else input.toDoubleOrNull() ?: 0.0
            viewModel.onFlexibleDosageInputted(medicine, dosage)
        }

        binding.lastDosageTakenTextView.setOnClickListener {
            // Copies the stored value into the field, so tapping here and then Done submits 2.7
            // for a stored 2.7.
            binding.flexibleDosageInput.input.setText("${medicine.dosage}")
        }

        binding.cancelButton.setOnClickListener {
            // Closes without telling the view model, unlike Done.
            dialog.cancel()
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.dispose()
    }

    private fun initViewModel() {
        viewModel =
            ViewModelProviders.of(getViewModelTargetFragment()).get(MedicineListViewModel::class.java)
        // Any emission dismisses this dialog. The subscription is dropped in onDestroyView.
        disposable.add(viewModel.dismissDialog.subscribe({
            dialog!!.dismiss()
        }, {
            logOnError(it)
        }))
    }

    //Either get target fragment, or the fragment itself.
    private fun getViewModelTargetFragment() =
        if (targetRequestCode == MEDICINE_DOSAGE_REQUEST_CODE)
            /**
             * Used only when the caller set this dialog's target with request code 123. Otherwise
             * the view model is scoped to the dialog and is not shared.
             */
            targetFragment!!
        else {
            this
        }

    private fun initBinding(): DialogMedicineFlexibleDosageInputBinding {
        val inflater = requireActivity().layoutInflater
        return DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_medicine_flexible_dosage_input,
            null,
            false
        )
    }

    private fun initArguments(){
        // Throws if the bundle lacks the medicine; create() always adds it.
        medicine = requireArguments().getParcelable(MEDICINE_KEY)!!
    }

    companion object {
        /**
         * Holds the same value as the question dialog's code, so one target request code fits both
         * dialogs.
         */
        const val MEDICINE_DOSAGE_REQUEST_CODE = 123
        private const val MEDICINE_KEY = "MEDICINE_KEY"

        fun create(medicine: Medicine) =
            MedicineFlexibleDosageInputDialog().apply {
                arguments = bundleOf(MEDICINE_KEY to medicine)
            }
    }

}
