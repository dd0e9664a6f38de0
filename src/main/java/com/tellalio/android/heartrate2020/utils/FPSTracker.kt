/*
 * Logs a stream's frame rate whenever a second or more has passed since its window opened, then
 * starts a new window.
 */
package com.tellalio.android.heartrate2020.utils

import android.os.SystemClock
import android.util.Log

/**
 * Counts frames of one stream and logs their rate once a second.
 */
class FPSTracker(private val name: String) {
    private var windowStart = 0L
    private var frames = 0

    fun newFrame() = track()

    fun track(note: String? = null) {
        val now = SystemClock.elapsedRealtime()
        if (frames == 0 && windowStart == 0L) windowStart = now
        frames++
        val elapsed = now - windowStart
        // For example, 31 frames over 1020 ms logs about 30.4 fps; the frame that closes the
        // window counts in it.
        if (elapsed >= 1000) {
            Log.d("FPSTracker", "$name: ${frames * 1000.0 / elapsed} fps ${note ?: ""}")
            windowStart = now
            frames = 0
        }
    }
}
