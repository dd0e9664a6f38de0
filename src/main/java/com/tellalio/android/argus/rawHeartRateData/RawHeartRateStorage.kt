/*
 * Defines adding, removing and reading back pending raw payloads.
 */
package com.tellalio.android.argus.rawHeartRateData

interface RawHeartRateStorage {
    fun addRawData(rawData: RawHeartRateData)
    fun removeRawData(rawData: RawHeartRateData)
    fun restoreAllRawDataOrDefault(): RawHeartRateDataList
}
