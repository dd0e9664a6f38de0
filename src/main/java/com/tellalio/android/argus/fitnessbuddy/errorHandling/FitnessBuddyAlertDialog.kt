package com.tellalio.android.argus.fitnessbuddy.errorHandling

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.tellalio.android.argus.exercises.R

/**
 * Tells the user that the exercises could not be loaded; OK closes it.
 */
class FitnessBuddyAlertDialog(context: Context) {

    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.error)
        .setMessage(R.string.fb_error_message)
        .setPositiveButton(android.R.string.ok, null)
        .create()

    fun show() = dialog.show()
}
