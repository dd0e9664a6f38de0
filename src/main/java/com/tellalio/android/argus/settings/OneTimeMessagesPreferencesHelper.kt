package com.tellalio.android.argus.settings

import android.content.Context

/**
 * Remembers which messages meant to be shown once have been shown. [reset] forgets them all, so
 * a new user sees them again.
 */
class OneTimeMessagesPreferencesHelper(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun reset() {
        preferences.edit().clear().apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "one_time_messages"
    }
}
