/*
 * Listens for broadcasts and, when an intent's action matches the string checked below, asks the
 * failed-upload use case to resend every stored raw heart rate payload.
 */
package com.tellalio.android.argus.rawHeartRateData

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HeartRateDataSyncBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val LOG_TAG = "HeartRateDataSyncBroadcastReceiver"
    }

    /**
     * Built on first use, so broadcasts with other actions never create it.
     */
    private val saveRawHeartRateDataFailedUseCase: SendRawHeartRateDataFailedUseCase by lazy {
        SendRawHeartRateDataFailedUseCaseImpl() }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "checkin") {
            saveRawHeartRateDataFailedUseCase.retrySendRawData()
        }
    }
}
