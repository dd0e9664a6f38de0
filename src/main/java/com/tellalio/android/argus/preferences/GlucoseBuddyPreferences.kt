/*
 * Holds the Google Fit integration flag in the private "GB_Preferences" file; this is the instance
 * that GoogleFitPreferencesResolver.resolveForApp returns.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.utils.AppContextProvider

class GlucoseBuddyPreferences : GoogleFitPreferences {

    /**
     * Looked up again on each access through AppContextProvider rather than cached.
     */
    private val prefs: SharedPreferences
        get() = AppContextProvider.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)

    val editablePrefs: SharedPreferences.Editor
        get() = prefs.edit()

    override var isGoogleFitIntegrationEnabled: Boolean
        get() = prefs.getBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, false)
        set(isEnabled) {
            // Chains put and apply on the Editor from a single property read.
            editablePrefs.putBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, isEnabled).apply()
        }

    companion object {

        const val PREF = "GB_Preferences"
        private const val PREF_GOOGLE_FIT_INTEGRATION_ENABLED = "gfit_integration"
    }
}
