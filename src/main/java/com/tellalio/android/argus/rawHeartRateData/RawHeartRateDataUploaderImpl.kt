/*
 * Uploads a raw payload through a research uploader queue and turns its success and error
 * callbacks into a Single. If the error arrives after the subscriber has been disposed, the
 * payload goes to the failed-upload use case, which stores it for a later retry.
 */
package com.tellalio.android.argus.rawHeartRateData

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.heartrate2020.research.ResearchUploader
import io.reactivex.Single

class RawHeartRateDataUploaderImpl : RawHeartRateDataUploader {

    companion object {
        private const val LOG_TAG = "RawHeartRateDataUploaderImpl"
    }

    /**
     * Passing this stops the use case from building its default uploader, which would in turn
     * build another use case.
     */
    val failedRawDataUseCase = SendRawHeartRateDataFailedUseCaseImpl(uploader = this)

    override fun saveRawData(rawData: RawHeartRateData) : Single<String> {
        // A new uploader is created on every call.
        val uploader = ResearchUploader(ApiProvider.retrofit)

        return Single.create { emitter ->
            val uploadSuccess = { checkinId: String ->
                Log.d(LOG_TAG, "HeartRateData uploaded")
                emitter.onSuccess(checkinId)
            }

            val uploadError = { error: Throwable ->
                if (emitter.isDisposed) {
                    // If listening subscriber has died, then fail gracefully.
                    Log.d(LOG_TAG, "Listening subscriber has died, failing")
                    failedRawDataUseCase.onSendRawDataFailed(rawData)
                    Log.e(error)
                } else {
                    emitter.onError(error)
                }
            }

            uploader.queueForUpload(ResearchUploader.TYPE_IHR3,
                                    rawData.data,
                                    uploadSuccess,
                                    uploadError)
        }
    }
}
