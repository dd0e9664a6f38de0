/*
 * Plays the default notification sound and vibrates for 500 ms to signal that a workout break is
 * over. init must run before notifyBreak; until then both fields are null and notifyBreak does
 * nothing.
 */
package com.tellalio.android.argus.check_ins.gps.workout

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Vibrator

/**
 * Tells the user a workout break is over: the notification sound and a short vibration.
 */
class WorkoutBreakNotifier(private val context: Context) {

    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null

    fun init() {
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    }

    fun notifyBreak() {
        ringtone?.play()
        vibrator?.vibrate(BREAK_VIBRATION_MILLIS)
    }

    companion object {
        private const val BREAK_VIBRATION_MILLIS = 500L
    }
}
