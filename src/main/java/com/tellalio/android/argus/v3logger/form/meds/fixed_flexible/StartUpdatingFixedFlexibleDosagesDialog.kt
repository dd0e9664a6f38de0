/*
 * Shows a dialog whose OK button hands the dialog back to the hosting activity. onAttach casts the
 * host context to the nested listener interface, and onCreateDialog inflates a data-bound layout
 * into an AlertDialog and wires its OK button to that listener.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.FixedFlexibleDosageStartUpdatingMedicinesDialogBinding

class StartUpdatingFixedFlexibleDosagesDialog: DialogFragment() {
    /**
     * Assigned in onAttach, which runs before onCreateDialog, so the click handler finds it
     * initialized.
     */
    internal lateinit var listener: DosageUpdatingDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as DosageUpdatingDialogListener
        } catch (e: ClassCastException) {
            // Rethrows with the context named, so a host lacking the interface fails on attach.
            throw ClassCastException("$context must implement ${DosageUpdatingDialogListener::class.java}")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        val binding = DataBindingUtil.inflate<FixedFlexibleDosageStartUpdatingMedicinesDialogBinding>(
            requireActivity().layoutInflater,
            R.layout.fixed_flexible_dosage_start_updating_medicines_dialog,
            null,
            false
        )
        val setView = builder.setView(binding.root)
        val alertDialog = setView.create()

        // Clears the default window background so only the inflated layout is drawn.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.layout.okButton.setOnClickListener {
            // The dialog is not dismissed here; closing it is left to the listener.
            listener.onDosageUpdatingDialogOkClick(alertDialog)
        }

        return alertDialog
    }

    interface DosageUpdatingDialogListener {
        fun onDosageUpdatingDialogOkClick(dialog: DialogInterface)
    }

    companion object {
        fun create(): StartUpdatingFixedFlexibleDosagesDialog {
            return StartUpdatingFixedFlexibleDosagesDialog()
        }
    }
}
