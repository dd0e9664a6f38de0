/*
 * Declares a private one-second period constant for countdown ticks.
 */
package com.tellalio.android.argus.check_ins.gps.workout

private const val COUNTDOWN_PERIOD_MILLIS: Long = 1000
