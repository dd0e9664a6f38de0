/*
 * Holds the session auto-stop time in seconds, defaulting to 15.0.
 */
package com.tellalio.android.heartrate2020

class HeartRateSessionSettings(val autostopSeconds: Double = 15.0)
