/*
 * Uploads one raw payload and emits a string on success.
 */
package com.tellalio.android.argus.rawHeartRateData

import io.reactivex.Single

interface RawHeartRateDataUploader {
    fun saveRawData(rawData: RawHeartRateData) : Single<String>
}
