/*
 * Exposes two boolean flags for the "CM" entry through a PreferencesHelper bound to
 * "CM_Preferences". Each key object carries its own default, and the getters cast the helper's
 * result to Boolean.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.PreferencesHelper

class CalorieMamaPreferences(val context: Context = AppContextProvider.getContext()) : GoogleFitPreferences {

    private val helper: PreferencesHelper

    init {
        // Created once per instance with the context passed to the constructor.
        helper = PreferencesHelper.of(context, "CM_Preferences")
    }

    override var isGoogleFitIntegrationEnabled: Boolean
        get() = helper.getPreference(PREF_GOOGLE_FIT_INTEGRATION_ENABLED) as Boolean
        set(value) {
            helper.setPreference(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, value)
        }

    var isFirstLaunch: Boolean
        get() = helper.getPreference(FIRST_LAUNCH_CM) as Boolean
        set(value) {
            helper.setPreference(FIRST_LAUNCH_CM, value)
        }

    companion object {

        /**
         * Stored under the name "mSetUserMeasurement" but exposed as isFirstLaunch; its default is
         * true.
         */
        val FIRST_LAUNCH_CM = object: PreferencesHelper.BooleanPreferenceKey("mSetUserMeasurement") {
            override fun getDefaultValue()= true
        }

        /**
         * Uses the same "gfit_integration" name as the other preference classes; its default is
         * false.
         */
        val PREF_GOOGLE_FIT_INTEGRATION_ENABLED = object : PreferencesHelper.BooleanPreferenceKey("gfit_integration") {
            override fun getDefaultValue() = false
        }
    }
}
