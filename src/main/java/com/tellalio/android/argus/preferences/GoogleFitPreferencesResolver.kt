/*
 * Keeps a companion map from app keys to GoogleFitPreferences objects and returns the one under
 * "GB". If that key is missing, it throws a RuntimeException whose message comes from a string
 * resource.
 */
package com.tellalio.android.argus.preferences

import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.AppContextProvider

class GoogleFitPreferencesResolver {

    fun resolveForApp(): GoogleFitPreferences {

        // Fails early when "GB" is not registered.
        if (!preferences.containsKey("GB")) {
            throw RuntimeException(PREFS_NOT_FOUND_MESSAGE)
        }

        return preferences["GB"]
                ?: throw RuntimeException(PREFS_NOT_FOUND_MESSAGE)
    }

    companion object {

        /**
         * Resolved once, when the companion is first initialized, so AppContextProvider must
         * already hold a context by then.
         */
        val PREFS_NOT_FOUND_MESSAGE: String = AppContextProvider.getContext().getString(R.string.google_fit_not_supported_for_this_app)
        /**
         * All six objects are built when the companion initializes, even though resolveForApp only
         * looks up "GB".
         */
        private val preferences = hashMapOf<String, GoogleFitPreferences>(
                "ihr" to GoogleFitIHRPreferencesImpl(),
                "FB" to FitnessBuddyPreferences(),
                "FB+" to FitnessBuddyPreferences(),
                "GB" to GlucoseBuddyPreferences(),
                "CM" to CalorieMamaPreferences(),
                "argus" to ArgusPreferences()
        )
    }
}
