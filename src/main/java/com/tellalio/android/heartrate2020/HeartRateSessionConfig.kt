/*
 * Holds a camera id plus a mutable frame rate, default 30, which data-class equality and copy
 * ignore because it sits outside the constructor.
 */
package com.tellalio.android.heartrate2020

data class HeartRateSessionConfig(val cameraId: String) {
    var fps: Int = 30
}
