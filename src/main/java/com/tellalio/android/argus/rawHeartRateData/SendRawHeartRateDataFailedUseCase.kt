/*
 * Stores a payload whose upload failed and resends stored payloads.
 */
package com.tellalio.android.argus.rawHeartRateData

interface SendRawHeartRateDataFailedUseCase {
    fun onSendRawDataFailed(rawData: RawHeartRateData)
    fun retrySendRawData()
}
