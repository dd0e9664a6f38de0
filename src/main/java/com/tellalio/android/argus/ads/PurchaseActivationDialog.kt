/*
 * Shows a modal sign-in prompt for activating a purchase. Confirming stores an activate-account
 * flag in preferences and opens AuthenticationActivity with the overlay parameter.
 */
package com.tellalio.android.argus.ads

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.preferences.IHRPreferencesImpl

class PurchaseActivationDialog(
    private val context: Context
) {
    private val healthProgramPrefs = IHRPreferencesImpl()

    fun show() {
        // The dialog can't be cancelled by back press or an outside tap, and the positive button
        // is its only button.
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.purchase_activate_title)
            .setMessage(R.string.purchase_activate_text)
            .setPositiveButton(R.string.purchase_activate_button_title) { _, _ ->
                healthProgramPrefs.isActivateAccount = true
                // The preference flag is written before the authentication screen starts.
                AuthenticationActivity.start(
                    context,
                    AuthenticationActivity.Params.SHOW_OVERLAY
                )
            }
            .create()
            .show()
    }
}
