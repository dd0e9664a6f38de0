/*
 * Callback that delivers a batch of records read from a meter.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

interface MeterDataAPI {
    fun onRecordsAvailable(records: List<BGMRecord>)
}
