/*
 * Meter models that a BGMRecord names in its meterType.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

enum class BGMPeripheralModel {
    UNKNOWN,
    ASCENSIA,
    SOLVOBEX
}
