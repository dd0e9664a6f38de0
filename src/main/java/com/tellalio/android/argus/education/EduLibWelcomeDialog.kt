/*
 * Shows a one-button welcome dialog whose content is inflated from dialog_edu_lib_welcome. show()
 * adds it to the given FragmentManager under a fixed tag. The "Got it" button has an empty
 * handler, so tapping it only closes the dialog, as AlertDialog buttons do.
 */
package com.tellalio.android.argus.education

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.tellalio.android.argus.core.R

class EduLibWelcomeDialog : DialogFragment() {

	companion object {
		private const val TAG = "EduLibWelcomeDialog"

		fun show(fragmentManager: FragmentManager) {
			val dialogFragment = EduLibWelcomeDialog()
			dialogFragment.show(fragmentManager, TAG)
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = activity?.let { activity ->
			with(AlertDialog.Builder(activity)) {
				// Inside this let the activity is already non-null, so requireActivity() returns
				// the same host here.
				with(requireActivity().layoutInflater) {
					setView(inflate(R.layout.dialog_edu_lib_welcome, null))
							.setPositiveButton("Got it") { _, _ -> }
				}
				create()
			}
		}
		// With no attached activity there is nothing to build the dialog from, so this throws
		// instead of returning null.
		return dialog ?: throw IllegalStateException("Activity cannot be null")
	}
}
