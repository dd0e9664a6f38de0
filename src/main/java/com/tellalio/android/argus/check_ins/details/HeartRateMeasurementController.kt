/*
 * Declares how a heart rate scan result, given as scanning metadata or as a check-in, gets
 * handled. The overloads differ in the rater flag, an optional activity request code and an
 * optional completion callback, and synchronizeMeasurement is a separate entry point for a
 * check-in.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata

interface HeartRateMeasurementController {

    interface OnHandleHeartRateMeasurementComplete {
        /**
         * Receives the rater flag together with the check-in that the handling produced.
         */
        fun onComplete(
            showRater: Boolean,
            checkin: ICheckIn
        )
    }

    fun handleHeartRateMeasurement(
        heartRateValue: HeartRateScanningMetadata,
        onComplete: OnHandleHeartRateMeasurementComplete? = null
    )

    /**
     * showRater param determines whether the app rater is shown to the user
     */
    fun handleHeartRateMeasurement(
        heartRateValue: HeartRateScanningMetadata,
        showRater: Boolean,
        checkinDetailActivityRequestCode: Int? = null,
        onComplete: OnHandleHeartRateMeasurementComplete? = null
    )

    fun handleHeartRateMeasurement(
        heartRateValue: HeartRateScanningMetadata,
        checkinDetailActivityRequestCode: Int?,
        onComplete: OnHandleHeartRateMeasurementComplete? = null
    )

    fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata)

    fun handleHeartRateMeasurement(checkIn: CheckIn)
    fun synchronizeMeasurement(checkIn: CheckIn)
}
