/*
 * Serializable mutable holder of HRV statistics, their durations and a count, all zero by default,
 * carried inside SignalProcessorState.
 */
package com.tellalio.android.heartrate2020

import java.io.Serializable

class SignalProcessorHRV : Serializable {
    var sdsd: Double = 0.0
    var sdsd_duration: Double = 0.0
    var rmssd: Double = 0.0
    var rmssd_duration: Double = 0.0
    var bpm: Double = 0.0
    var bpm_duration: Double = 0.0
    var cnt: Int = 0
}
