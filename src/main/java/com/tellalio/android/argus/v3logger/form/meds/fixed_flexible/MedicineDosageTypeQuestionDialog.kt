/*
 * Shows one medicine taken from the arguments and asks whether it is taken at a fixed dose,
 * reporting the answer to a MedicineListViewModel. onCreateDialog creates the disposable,
 * subscribes to the view model's dismissDialog stream, reads the medicine and inflates the
 * binding. Yes toggles a fixed-dosage section, No reports a flexible type, and Done in that
 * section reports a fixed dose. The buttons never close the dialog themselves; it closes when
 * dismissDialog emits, and that subscription is disposed in onDestroyView.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.DialogMedicineDosageTypeQuestionBinding
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.MedicineListViewModel

import io.reactivex.disposables.CompositeDisposable

/**
 * A dialog asking whether a scheduled medicine is taken at the same, fixed dosage or not. This dialog needs {@link MedicineListViewModel} injected in a parent fragment.
 */
class MedicineDosageTypeQuestionDialog : DialogFragment() {
    private lateinit var disposable: CompositeDisposable
    private lateinit var viewModel: MedicineListViewModel
    private lateinit var medicine: Medicine

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity
        // Must run before initViewModel, which adds to this lateinit field and would otherwise
        // throw.
        disposable = CompositeDisposable()
        initViewModel()
        val builder = AlertDialog.Builder(context!!)
        initArguments()
        val binding = initBinding()
        binding.medicineName = medicine.name
        val dialog = builder.setView(binding.root).create()
        // Clears the default window background so only the inflated layout draws one.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.yesButton.setOnClickListener {
            // A second tap unselects the button and hides the fixed-dosage section again.
            it.isSelected = !it.isSelected
            setFixedDoseViewVisible(isVisible = it.isSelected)
        }

        binding.noButton.setOnClickListener {
            viewModel.onFlexibleDosageTypeChosen(medicine)
        }

        binding.fixedDosageView.doneButton.setOnClickListener {
            val input = binding.fixedDosageView.fixedDosageInput.input.text.toString()
            // Empty input counts as 0.0, and "2.5" gives 2.5. Unparseable text such as "1.2.3"
            // gives null, so the tap reports nothing.
            val dosage = if(input.isEmpty()) 0.0 else input.toDoubleOrNull()
            if(dosage != null)
                viewModel.onFixedDosageTypeChosen(medicine, dosage)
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
        // Any emission closes this dialog, whichever screen caused it.
        disposable.add(viewModel.dismissDialog.subscribe({
            dialog!!.dismiss()
        }, {
            logOnError(it)
        }))
    }

    //Either get target fragment, or the fragment itself.
    private fun getViewModelTargetFragment() =
        if(targetRequestCode == MEDICINE_DOSAGE_REQUEST_CODE)
            targetFragment!!
        else{
            this
        }

    private fun initBinding(): DialogMedicineDosageTypeQuestionBinding {
        val inflater = requireActivity().layoutInflater
        return DataBindingUtil.inflate<DialogMedicineDosageTypeQuestionBinding>(
            inflater,
            R.layout.dialog_medicine_dosage_type_question,
            null,
            false
        )
    }

    private fun initArguments(){
        // Throws if the argument is missing; create() always puts it in the bundle.
        medicine = requireArguments().getParcelable(MEDICINE_KEY)!!
    }

    companion object{
        /**
         * A caller that sets its target fragment with this code shares its own view model with the
         * dialog. With any other code, the dialog gets a separate view model scoped to itself.
         */
        val MEDICINE_DOSAGE_REQUEST_CODE = 123
        private const val MEDICINE_KEY = "MEDICINE_KEY"

        fun create(medicine: Medicine) =
            MedicineDosageTypeQuestionDialog().apply {
                arguments = bundleOf(MEDICINE_KEY to medicine)
            }
    }

    private fun setFixedDoseViewVisible(isVisible: Boolean) =
        dialog!!.findViewById<View>(R.id.fixedDosageView).apply {
            visibility = if(isVisible) View.VISIBLE else View.GONE
        }
}
