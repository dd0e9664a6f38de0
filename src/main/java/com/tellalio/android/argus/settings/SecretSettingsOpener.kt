package com.tellalio.android.argus.settings

import android.os.SystemClock
import android.view.View

import com.tellalio.android.argus.preferences.secret_settings.SecretSettingsActivity

/**
 * Opens the secret (developer) settings after [TAPS_NEEDED] quick taps on [view], each within
 * [MAX_PAUSE_MS] of the one before.
 */
class SecretSettingsOpener(private val view: View) {
    private var taps = 0
    private var lastTap = 0L

    fun enable() {
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            taps = if (now - lastTap <= MAX_PAUSE_MS) taps + 1 else 1
            lastTap = now
            if (taps >= TAPS_NEEDED) {
                taps = 0
                SecretSettingsActivity.start()
            }
        }
    }

    companion object {
        private const val TAPS_NEEDED = 7
        private const val MAX_PAUSE_MS = 500L
    }
}
