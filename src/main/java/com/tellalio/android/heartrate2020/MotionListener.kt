/*
 * Receives one accelerometer and gyroscope reading pair with a timestamp.
 */
package com.tellalio.android.heartrate2020

interface MotionListener {
    fun onMotion(accelerometer: FloatArray, gyroscope: FloatArray, timestamp: Long)
}
