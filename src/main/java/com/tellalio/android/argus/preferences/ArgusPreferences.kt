/*
 * Stores the Google Fit integration flag for the "argus" entry of the resolver's map in the
 * private SharedPreferences file named by PREF, reading false until a value is set.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.utils.AppContextProvider

class ArgusPreferences : GoogleFitPreferences {

    /**
     * Looked up again on each access through AppContextProvider rather than cached.
     */
    private val prefs: SharedPreferences
        get() = AppContextProvider.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /**
     * Each access calls edit() again, so put and apply must be chained on the one Editor returned.
     */
    val editablePrefs: SharedPreferences.Editor
        get() = prefs.edit()

    override var isGoogleFitIntegrationEnabled: Boolean
        get() = prefs.getBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, false)
        set(value) {
            // apply() saves in the background, while the getter sees the new value at once.
            editablePrefs.putBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, value).apply()
        }

    companion object {

        const val PREF = "Argus_Preferences"
        private const val PREF_GOOGLE_FIT_INTEGRATION_ENABLED = "gfit_integration"
    }
}
