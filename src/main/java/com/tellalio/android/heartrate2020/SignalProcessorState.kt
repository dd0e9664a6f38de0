/*
 * Serializable mutable result of the native process call: quality, heart rate, duration, frame
 * count, finger flag, an optional waveform and an HRV block.
 */
package com.tellalio.android.heartrate2020

import java.io.Serializable

class SignalProcessorState: Serializable {
    var signalQuality: Double = 0.0
    var heartrate: Double = 0.0
    var duration: Double = 0.0
    var totalFrames: Int = 0
    var fingerDetected: Boolean = false
    /**
     * Null until a waveform is assigned.
     */
    var waveform: DoubleArray? = null
    var hrv: SignalProcessorHRV = SignalProcessorHRV()
}
