/*
 * Runs a heart rate measurement through a HeartRateSessionManager, which is built only after the
 * back camera id has been picked. init must finish before stopMeasuring can do anything, because
 * stopMeasuring returns early until the manager exists. startMeasuring points the manager's chart,
 * state and session callbacks at a single PublishSubject, then starts the session. Events are
 * passed on as they happen, so a subscriber only sees events sent after it subscribes.
 */
package com.tellalio.android.instantheartrate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.tellalio.android.argus.rawHeartRateData.RawHeartRateData
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.heartrate2020.HeartRateSessionConfig
import com.tellalio.android.heartrate2020.HeartRateSessionManager
import com.tellalio.android.heartrate2020.HeartRateSessionSettings
import com.tellalio.android.heartrate2020.SignalProcessorState
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.subjects.PublishSubject

class HeartRateComponent2020(override val lifecycle: Lifecycle): HeartRateComponent, LifecycleOwner {

    private val cameraDiscoveryService: CameraDiscoveryService = Heartrate2020CameraDiscoveryService()
    private lateinit var heartRateSessionManager: HeartRateSessionManager

    companion object {
        private const val LOG_TAG: String = "HeartRateComponent2020"
    }

    @CheckReturnValue
    fun init(previewSurface: AutoFitSurfaceView, autostopSeconds: Double): Completable {
        // The manager is created, given its settings and registered only when the camera id is
        // emitted, so nothing happens until the returned Completable is subscribed.
        return cameraDiscoveryService.pickBackCameraId().doOnSuccess { id ->
            heartRateSessionManager = HeartRateSessionManager(
                HeartRateSessionConfig(id),
                previewSurface.context,
                previewSurface
            )
            heartRateSessionManager.settings = HeartRateSessionSettings(
                autostopSeconds = autostopSeconds
            )
            // Registering as an observer lets the session manager receive this component's
            // lifecycle events.
            lifecycle.addObserver(heartRateSessionManager)
        }.toCompletable()
    }

    override fun startMeasuring(): Observable<HeartRateComponent.Event> {
        Log.d(LOG_TAG, "startMeasuring")
        requireInitialization()
        val result = PublishSubject.create<HeartRateComponent.Event>()

        // Setting these callbacks replaces any set by an earlier startMeasuring call, so only the
        // latest returned subject receives events.
        heartRateSessionManager.onChartUpdated = {
            result.onNext(OnChartUpdated(it))
        }

        heartRateSessionManager.onStateUpdated =  {
            result.onNext(OnStateUpdated(createHeartRateScanningMetadata(it)))
        }

        heartRateSessionManager.onSessionEvent = {
            val state = ScanningState.fromSessionEventEnum(it.event)
            val event = if (state == ScanningState.END || state == ScanningState.UPDATE) {
                it.state?.let { signalProcessorState ->
                    OnSessionEvent(
                    state,
                        createHeartRateScanningMetadata(signalProcessorState)
                   )
                } ?: OnSessionEvent(state)
            } else {
                OnSessionEvent(state)
            }
            result.onNext(event)
        }

        heartRateSessionManager.startSession()
        return result
    }

    private fun createHeartRateScanningMetadata(signalProcessorState: SignalProcessorState): HeartRateScanningMetadata {
        // Raw data is fetched again each time metadata is built; a null result leaves rawData
        // null.
        val rawData = heartRateSessionManager.getRawData("From GB")
        return HeartRateScanningMetadata(
            duration = signalProcessorState.duration,
            heartrate = signalProcessorState.heartrate,
            waveform = signalProcessorState.waveform?.toCollection(ArrayList()),
            rawData = rawData?.let{ RawHeartRateData(it) },
        )
    }

    override fun stopMeasuring() {
        if (!isInitialized()) return
        Log.d(LOG_TAG, "stopMeasuring")
        heartRateSessionManager.stopSession()
    }

    private fun requireInitialization() {
        if (!isInitialized()) Log.i(LOG_TAG, " is not initialized.")
    }

    /**
     * Checks the lateinit field directly, so it reports whether init's success callback has run.
     */
    private fun isInitialized() = ::heartRateSessionManager.isInitialized

}
