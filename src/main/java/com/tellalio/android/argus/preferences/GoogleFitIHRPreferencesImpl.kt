/*
 * Adds the Google Fit flag to IHRPreferencesImpl, reading and writing "gfit_integration" through
 * the parent's prefs and edit() and reading false until a value is set.
 */
package com.tellalio.android.argus.preferences

class GoogleFitIHRPreferencesImpl : IHRPreferencesImpl(), GoogleFitIHRPreferences {

    override var isGoogleFitIntegrationEnabled: Boolean
        get() = prefs.getBoolean(GOOGLE_FIT_INTEGRATION_ENABLED_KEY, false)
        set(value) {
            edit().putBoolean(GOOGLE_FIT_INTEGRATION_ENABLED_KEY, value).apply()
        }

    companion object {
        private const val GOOGLE_FIT_INTEGRATION_ENABLED_KEY = "gfit_integration"
    }
}
