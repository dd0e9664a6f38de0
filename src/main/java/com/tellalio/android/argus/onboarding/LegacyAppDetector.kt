/*
 * Reads and writes flags in the private "GB_Pref" preferences file. A stored float version above
 * zero marks an upgrade, and onUpgradeSuccess removes that key so the check turns false. It also
 * tracks an upload-in-progress flag and a dismissed flag. Every write uses apply, so the change
 * reaches disk asynchronously.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.SharedPreferences

class LegacyAppDetector(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("GB_Pref", Context.MODE_PRIVATE)

    /**
     * A missing key yields 0f, so a fresh install reads false.
     */
    val isUpgradeFromLegacyApp: Boolean get() = prefs.getFloat(OLD_DB_VERSION, 0f) > 0
    /**
     * True once a launch count above zero has been stored under "launch_count".
     */
    fun hasLegacyData(): Boolean = prefs.getLong("launch_count", 0) > 0
    val isDbUploadInProgress: Boolean get() = prefs.getBoolean(IN_PROGRESS, false)
    fun setDbUploadInProgress(inProgress: Boolean) {
        prefs.edit().putBoolean(IN_PROGRESS, inProgress).apply()
    }

    fun onUpgradeSuccess() {
        prefs.edit().remove(OLD_DB_VERSION).apply()
    }

    fun setLegacySyncDismissed() {
        prefs.edit().putBoolean(LEGACY_SYNC_DISMISSED, true).apply()
    }

    val isLegacySyncDismissed: Boolean
        get() = prefs.getBoolean(LEGACY_SYNC_DISMISSED, false)

    companion object {
        private const val OLD_DB_VERSION = "currentDBVersion"
        private const val IN_PROGRESS = "db_upload_in_progress"
        private const val LEGACY_SYNC_DISMISSED = "legacySyncDismissed"
    }
}
