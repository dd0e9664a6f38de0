/*
 * One glucose reading: value and unit, meal text, timestamp exposed as date, timezone offset,
 * sequence number, and the meter's id, name and model.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import java.util.Date

class BGMRecord(val glucose: Double,
                val units: BGMUnit,
                val meal: String,
                timestamp: Date,
                val timezoneOffset: Int,
                val sequenceNumber: Int,
                val meterId: String,
                val meterName: String,
                val meterType: BGMPeripheralModel) {
    val date: Date = timestamp
}
