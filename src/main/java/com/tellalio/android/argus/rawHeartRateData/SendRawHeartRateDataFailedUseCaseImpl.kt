package com.tellalio.android.argus.rawHeartRateData

import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError

class SendRawHeartRateDataFailedUseCaseImpl(
        private val storage: RawHeartRateStorage = RawHeartRateFileStorage(),
        private val uploader: RawHeartRateDataUploader = RawHeartRateDataUploaderImpl()) : SendRawHeartRateDataFailedUseCase {

    companion object {
        private const val LOG_TAG = "SendRawHeartRateDataFailedUseCaseImpl"
    }

    override fun onSendRawDataFailed(rawData: RawHeartRateData) {
        Log.d(LOG_TAG, "onSendRawDataFailed, existing data (if any) $rawData")
        storage.addRawData(rawData)
    }

    override fun retrySendRawData() {
        val data = storage.restoreAllRawDataOrDefault()
        Log.d(LOG_TAG, "retrySendRawData $data")
        // Iterates a snapshot taken before any removal. Each entry leaves storage before its
        // upload starts, so it is not re-sent by the next retry while in flight; a failed upload
        // stores it again. Uploads run asynchronously.
        for (rawData in data.list.toMutableList()) {
            storage.removeRawData(rawData)
            // Empty entries are discarded without uploading.
            if (rawData.isNotEmpty()) {
                uploader.saveRawData(rawData)
                        .ioSingle()
                        .subscribe({ Log.d(LOG_TAG, "retrySendRawData success $rawData") },
                                   { t ->
                                       logOnError(RuntimeException("retrySendRawData failed", t))
                                       storage.addRawData(rawData)
                                   })
            }
        }
    }
}
