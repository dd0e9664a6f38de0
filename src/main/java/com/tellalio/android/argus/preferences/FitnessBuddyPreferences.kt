/*
 * Holds the Google Fit integration flag in the private "FB_Preferences" file. The resolver builds
 * one instance for "FB" and another for "FB+", but both read and write this same file and key, so
 * the two entries share one flag.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.utils.AppContextProvider

class FitnessBuddyPreferences : GoogleFitPreferences {

    private val prefs: SharedPreferences
        get() = AppContextProvider.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)

    val editablePrefs: SharedPreferences.Editor
        get() = prefs.edit()

    override var isGoogleFitIntegrationEnabled: Boolean
        get() = prefs.getBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, false)
        set(isEnabled: Boolean) {
            // Reads the property once into a local so that put and apply act on the same Editor; a
            // second property read would yield a separate Editor.
            val editablePrefs = editablePrefs
            editablePrefs.putBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, isEnabled)
            editablePrefs.apply()
        }

    companion object {

        const val PREF = "FB_Preferences"
        private const val PREF_GOOGLE_FIT_INTEGRATION_ENABLED = "gfit_integration"
    }
}
