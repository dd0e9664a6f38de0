/*
 * Turns a finished heart-rate reading into a stored check-in, then may open its details screen and
 * notify a caller. Every public handleHeartRateMeasurement overload builds a fresh check-in and
 * funnels into the six-argument private overload. That overload first starts a raw-data upload
 * when raw data is present, then fills the check-in, logs the pulse to Google Fit and syncs it.
 * Logged-in users wait for a forced server sync and continue with the server's copy, while others
 * save locally and continue at once. The final step reads the showDetails and mShowRater fields,
 * so changing them affects later measurements.
 */
package com.tellalio.android.argus.check_ins.details

import android.app.Activity
import android.content.Context
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.heart_rate_details.HeartRateDetailsActivity
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.rate.RateUsController
import com.tellalio.android.argus.rawHeartRateData.RawHeartRateData
import com.tellalio.android.argus.rawHeartRateData.RawHeartRateDataUploader
import com.tellalio.android.argus.rawHeartRateData.RawHeartRateDataUploaderImpl
import com.tellalio.android.argus.rawHeartRateData.SendRawHeartRateDataFailedUseCase
import com.tellalio.android.argus.rawHeartRateData.SendRawHeartRateDataFailedUseCaseImpl
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableView
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata
import com.tellalio.android.instantheartrate.utils.MeasurementEncoder
import io.reactivex.Single
import java.util.ArrayList
import java.util.HashMap

/**
 * Pulse measurement controller.
 *
 * Responsible for storing [CheckIn]s
 */
class HeartRate2020MeasurementController @JvmOverloads constructor(contextWrapper: Context, showDetails: Boolean = false, showRater: Boolean = false, initialTags: List<String>? = null) : HeartRateMeasurementController {
    /**
     * Starts as the constructor's showDetails argument. While true, each handled measurement sets
     * the measurement-taken preference and opens the details screen.
     */
    var showDetails: Boolean = showDetails
    /**
     * Receives raw data whose upload failed, from the error handler in
     * saveRawDataAndHandleHeartRateMeasurement.
     */
    private val sendRawHeartRateDataFailedUseCase: SendRawHeartRateDataFailedUseCase
    /**
     * Used for sync calls, rate-us reporting and starting the details screen. When it is a
     * DisposableView, subscriptions are tied to its detach, and it must be an Activity whenever a
     * details request code is passed.
     */
    val mContextWrapper: Context

    /**
     * Passed to onComplete as is. The overload taking a showRater argument overwrites it, so that
     * value persists into later measurements.
     */
    private var mShowRater: Boolean
    /**
     * Copied onto each new check-in by createCheckIn, but only when non-empty.
     */
    private val mInitialTags: List<String>?

    private var prefs: IHRPreferences

    private val rawDataUploader: RawHeartRateDataUploader = RawHeartRateDataUploaderImpl()
    /**
     * Receives each pulse only while its integration is enabled.
     */
    private val service: GoogleFitService

    /**
     * Convenience constructor that opens details after each measurement and keeps the rater off.
     */
    constructor(contextWrapper: Context, initialTags: List<String>?) : this(contextWrapper, true, false, initialTags) {
    }

    /**
     * @param contextWrapper This controller depends on its `Context`.
     */
    init {
        sendRawHeartRateDataFailedUseCase = SendRawHeartRateDataFailedUseCaseImpl()
        Asserts.assertNotNull("contentWrapper", contextWrapper)
        mContextWrapper = contextWrapper
        mShowRater = showRater
        mInitialTags = initialTags

        service = GoogleFitServiceImpl()

        prefs = IHRPreferencesImpl()
    }

    /**
     * Only the given check-in's value is used, truncated to Int (72.9 becomes 72). A new check-in
     * is created, so the given one's other fields and tags are not carried over, and the waveform
     * stored is empty.
     */
    override fun handleHeartRateMeasurement(checkIn: CheckIn) {
        handleHeartRateMeasurement(checkIn.value.toInt())
    }

    private fun handleHeartRateMeasurement(heartRateValue: Int) {
        handleHeartRateMeasurement(heartRateValue, createCheckIn(), emptyList())
    }

    /**
     * Passes no request code and no completion callback, so only the details screen, when
     * showDetails is set, follows the sync.
     */
    override fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata) {
        val checkIn = createCheckIn()
        handleHeartRateMeasurement(heartRateValue.heartrate.toInt(), checkIn, heartRateValue.waveform
                ?: emptyList(), heartRateValue.rawData, null, null)
    }

    /**
     * Overwrites the stored rater flag before delegating, so the flag also applies to later calls
     * that do not pass one.
     */
    override fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata, showRater: Boolean, checkinDetailActivityRequestCode: Int?, onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        this.mShowRater = showRater
        handleHeartRateMeasurement(heartRateValue, checkinDetailActivityRequestCode, onComplete)
    }

    override fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata, onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        handleHeartRateMeasurement(heartRateValue, createCheckIn(), onComplete)
    }

    override fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata, checkinDetailActivityRequestCode: Int?, onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        val checkIn = createCheckIn()
        handleHeartRateMeasurement(heartRateValue.heartrate.toInt(), checkIn, heartRateValue.waveform
                ?: emptyList(), heartRateValue.rawData, checkinDetailActivityRequestCode, onComplete)
    }

    private fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata, checkIn: CheckIn,
                                           onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        handleHeartRateMeasurement(heartRateValue.heartrate.toInt(), checkIn, heartRateValue.waveform
                ?: emptyList(), heartRateValue.rawData, null, onComplete)
    }

    /**
     * Passes no raw data, so no upload is started.
     */
    private fun handleHeartRateMeasurement(heartRateValue: Int, checkIn: CheckIn, waveform: List<Double>) {
        handleHeartRateMeasurement(heartRateValue, checkIn, waveform, null, null, null)
    }

    /**
     * Common entry point for every overload; the only branch is whether a raw-data upload must
     * start first.
     */
    private fun handleHeartRateMeasurement(heartRateValue: Int, checkIn: CheckIn, waveform: List<Double>,
                                           rawData: RawHeartRateData?, checkinDetailActivityRequestCode: Int?,
                                           onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        if (rawData == null) {
            onHandleHeartRateMeasurement(checkIn, heartRateValue, waveform, checkinDetailActivityRequestCode, onComplete)
        } else {
            saveRawDataAndHandleHeartRateMeasurement(rawData, checkIn, heartRateValue, waveform, checkinDetailActivityRequestCode, onComplete)
        }
    }

    private fun saveRawDataAndHandleHeartRateMeasurement(rawData: RawHeartRateData, checkIn: CheckIn, heartRateValue: Int,
                                                         waveform: List<Double>, checkinDetailActivityRequestCode: Int?,
                                                         onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        // The upload runs independently, and measurement handling below starts without waiting for
        // it. On success the URI is set on the same check-in object and sent through an update
        // call. On failure the raw data goes to the failed-send use case and the check-in gets no
        // URI.
        val disposable = rawDataUploader.saveRawData(rawData)
                .ioSingle()
                .subscribe({ url ->
                    Log.i(GoogleFitServiceImpl.LOG_TAG, "Research uploaded to $url")
                    checkIn.setRawHeartrateUri(url)
                    CheckinSyncServiceAPI.updateCheckin(mContextWrapper, checkIn)
                }, { exception ->
                    logOnError(RuntimeException("Failed to upload", exception))
                    sendRawHeartRateDataFailedUseCase.onSendRawDataFailed(rawData)
                })
        // Without a DisposableView context nothing disposes the upload, so it runs to its end even
        // after the screen is gone.
        if (mContextWrapper is DisposableView)
            mContextWrapper.registerDetachAction { disposable.dispose() }

        this.onHandleHeartRateMeasurement(checkIn, heartRateValue, waveform, checkinDetailActivityRequestCode, onComplete)
    }

    private fun onHandleHeartRateMeasurement(checkIn: CheckIn, heartRateValue: Int, waveform: List<Double>,
                                             checkinDetailActivityRequestCode: Int?,
                                             onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        // The check-in must be filled before either sync branch, since both send it as it is at
        // this point.
        populateCheckIn(checkIn, heartRateValue, waveform)
        // Stored with the current time, not a time taken from the measurement.
        storePulseToGoogleFit(heartRateValue)
        val view = mContextWrapper as? DisposableView
        // Logged-in path: the check-in is inserted and force-synced, and the details step runs
        // with the returned server copy. A failure is only logged, so in that case neither the
        // details screen nor onComplete runs.
        if (SessionController.isUserLoggedIn()) {
            val subscribe = synchronizeMeasurementAndSendToApi(checkIn)
                    .ioSingle()
                    .subscribe({ synced -> // the server's copy (its id, version), so the details' changes update it
                        onHandleHeartRateMeasurement(synced as CheckIn, checkinDetailActivityRequestCode, onComplete)
                    }, logOnError)
            view?.registerDetachAction { subscribe.dispose() }
        } else {
            // Logged-out path: saved through the sync service API, then handled at once with the
            // local check-in.
            synchronizeMeasurement(checkIn)
            onHandleHeartRateMeasurement(checkIn, checkinDetailActivityRequestCode, onComplete)
        }
    }

    private fun onHandleHeartRateMeasurement(checkIn: CheckIn, checkinDetailActivityRequestCode: Int?,
                                             onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        // Every handled measurement counts as a significant event for the rate-us prompt, keyed by
        // the check-in's remote id.
        RateUsController(mContextWrapper).reportSignificantEvent(checkIn.remoteId)

        if (showDetails) {
            // Set only while showDetails is true; measurements handled with details off leave the
            // preference unchanged.
            prefs.isMeasurementTaken = true

            if (checkinDetailActivityRequestCode != null) {
                // Requires the context to be an Activity; any other Context makes this cast throw.
                HeartRateDetailsActivity.startForResult(
                        mContextWrapper as Activity, checkIn, checkinDetailActivityRequestCode)
            } else {
                HeartRateDetailsActivity.start(checkIn)
            }
        }
        if (onComplete != null) {
            // Receives the check-in passed to this method, which on the logged-in path is the
            // server's synced copy.
            onComplete.onComplete(mShowRater, checkIn)
        }
    }

    private fun storePulseToGoogleFit(heartRate: Int) {
        if (service.isIntegrationEnabled) {
            service.storePulse(System.currentTimeMillis(), heartRate.toFloat())
        } else {
            Log.d(GOOGLE_FIT_TAG, "Google Fit tried to log heart rate but integration is off")
        }
    }

    /**
     * Hands the check-in to the sync service API; used on the logged-out path, where handling
     * continues right after this call.
     */
    override fun synchronizeMeasurement(checkIn: CheckIn) =
            CheckinSyncServiceAPI.createOrUpdateCheckin(mContextWrapper, checkIn)

    private fun synchronizeMeasurementAndSendToApi(checkIn: CheckIn): Single<ICheckIn> {
        // Binds to the sync service, then wraps its callback API in a Single. The local insert
        // must succeed before a forced sync is requested, and the Single ends with the synced
        // check-in or an error.
        return CheckinsSyncServiceConnectionHelper(mContextWrapper).connect()
                .flatMap { syncServicePair ->
                    Single.create<ICheckIn> { emitter ->
                        if (syncServicePair.first.insert(checkIn)) {
                            val onCheckInSyncSucceedCallback = object : CheckInsSyncService.OnCheckInForceSyncListener {
                                override fun onCheckInSyncSucceed(checkIn: ICheckIn?) {
                                    // A success callback without a check-in is turned into an
                                    // error, so subscribers never receive null.
                                    if (checkIn != null) {
                                        emitter.onSuccess(checkIn)
                                    } else {
                                        emitter.onError(RuntimeException("Null checkin after syncing."))
                                    }
                                }

                                override fun onCheckInSyncFailed(exception: Exception?) {
                                    emitter.onError(RuntimeException(exception))
                                }
                            }
                            syncServicePair.first.forceSyncCheckIn(checkIn, onCheckInSyncSucceedCallback)
                        } else {
                            // No sync is attempted when the local insert fails.
                            emitter.onError(RuntimeException("Checkin failed to be inserted into DB"))
                        }
                    }
                }
    }

    private fun createCheckIn(): CheckIn {
        // Each measurement gets a new check-in typed with ACTIVITY_TYPE. APIObjectUtils then tries
        // to attach the current user id to it.
        val checkIn = CheckIn(ACTIVITY_TYPE)
        APIObjectUtils.tryAttachCurrentUserIdToCheckIn(checkIn)
        // A null or empty list leaves the check-in's tags as the constructor set them.
        if (mInitialTags != null && !mInitialTags.isEmpty()) {
            checkIn.tags = mInitialTags
        }
        return checkIn
    }

    private fun populateCheckIn(checkIn: CheckIn, heartRateValue: Int, waveform: List<Double>) {
        // Builds a single attachment entry named pulse. Its file is the Base64 data of the shared
        // MeasurementEncoder instance, so that content comes from whatever the encoder holds now,
        // not from this method's arguments.
        val map = HashMap<String?, String>()
        map["name"] = "pulse"

        val encoder = MeasurementEncoder.instance()
        map["file"] = encoder.dataAsBase64
        val list = ArrayList<HashMap<String?, String>>()
        list.add(map)
        // Replaces the attachments property with this one-element list on every call.
        checkIn.setProperty("attachments", list as List<Any>)
        checkIn.waveform = waveform
        // Stored as Double, so 72 becomes 72.0; the overload taking a CheckIn converts the value
        // back with toInt.
        checkIn.value = heartRateValue.toDouble()
    }

    companion object {
        /**
         * The Google Fit log tag, reused for this controller's own debug message when integration
         * is off.
         */
        private val GOOGLE_FIT_TAG = GoogleFitServiceImpl.LOG_TAG
        private const val ACTIVITY_TYPE = "heartrate"
    }
}
