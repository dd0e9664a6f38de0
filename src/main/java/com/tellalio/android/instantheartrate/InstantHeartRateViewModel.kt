/*
 * Drives a camera-based heart rate measurement screen by turning a heart rate component's event
 * stream into LiveData values the screen observes. initHeartRateComponent sets the component's
 * time limit from the user profile. startMeasurement then resets state and subscribes to the
 * component's events, routing them by type. State updates drive progress, bpm, status text and
 * beeps. Session events pass through onScanningSessionEvent to the start, finger, cancel and end
 * handlers, and chart events feed the graph. An END event with a positive heart rate hides the
 * preview, waits one second, publishes the result and sets measurementCompleted, which then blocks
 * chart updates, repeat completion and cancellation resets.
 */
package com.tellalio.android.instantheartrate

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.StringProvider
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.events.TellalioEventTracker
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioObservable
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import com.tellalio.android.instantheartrate.restingHeartRateLogging.CalendarRestingHeartRateLoggingUseCase
import com.tellalio.android.instantheartrate.utils.MeasurementEncoder
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.joda.time.Duration

/**
 * Being a PremiumWatcher lets update receive premium status, and being Loadable routes
 * setLoadingVisible into loadingLiveData. The annotated lifecycle methods run only while this
 * object is registered with a lifecycle.
 */
@SuppressLint("CheckResult")
class InstantHeartRateViewModel(app: Application) :
    DisposableViewModel(app), LifecycleObserver, PremiumStatusHandler.PremiumWatcher, Loadable {

    companion object {
        private const val DATE_FORMAT = "dd-MM-yyyy"
        private const val LIMIT_MEASUREMENT_DATE = "04-04-2020"

        /**
         * Passed to component.init in place of MEASURE_TIME when the user has auto measure stop
         * disabled.
         */
        private const val CONTINOUS_SCANNING_SECONDS_VALUE = 0.0
        private const val HIDE_PREVIEW_CAMERA_DELAY_SECONDS = 1L
        /**
         * Seconds between hiding the preview at completion and publishing the result.
         */
        private const val HEART_RATE_COMPLETION_DELAY = 1L
        /**
         * Shown as soon as a measurement starts or is reset after a cancel, and added as an offset
         * to the computed progress.
         */
        const val STARTING_MEASUREMENT_PERCENTAGE = 5
        /**
         * Seconds of measurement. It is the auto-stop limit, the denominator of progress and the
         * base of the seconds-left text.
         */
        private const val MEASURE_TIME = 15
        private const val LOG_TAG = "InstantHeartRateViewModel"
        private const val HEART_RATE_SESSION_LOG_TAG = "HeartRateSessionDebug"
    }

    /**
     * Only end() is called on it, when camera permission is refused.
     */
    private val restingHeartRateUseCase = CalendarRestingHeartRateLoggingUseCase.getInstance()

    val stopBlinkingStatusLabelLiveData = MutableLiveData<Boolean>()

    val bpmTextVisibilityLiveData = MutableLiveData<Boolean>()

    val graphLiveData = MutableLiveData<DoubleArray>()

    val showHidePreviewCameraLiveData = MutableLiveData<Boolean>()

    val errorDialogLiveData = MutableLiveData<String>()

    val clearGraphLiveData = MutableLiveData<Boolean>()

    val onBeatLiveData = MutableLiveData<Int>()

    val scanningProgressLiveData = MutableLiveData(0)

    val bpmTextLiveData = MutableLiveData<String>()

    val keepActivityOnScreenLiveData = MutableLiveData(false)

    val dimMonitorViewLiveData = MutableLiveData(false)

    val loadingLiveData = MutableLiveData(false)

    val measurementStatusTextLiveData = MutableLiveData<String>()

    val onHeartMeasurementCompleteLiveData = MutableLiveData<HeartRateScanningMetadata>()

    val showHideFingerNotDetectedBottomSheetLiveData = MutableLiveData<ShowHideDebounced>()

    val playBeepLiveData = MutableLiveData(false)

    val statusLabelTextColorLiveData = MutableLiveData<Int>()

    private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()

    private val eventsLogger = CleverTapEventsLogger()

    val measurementUIStateLiveData = MutableLiveData<MeasurementUIState>()
    /**
     * Cleared on the first non-zero bpm of an update.
     */
    private var neverGotQualityReading = true

    /**
     * Set when startMeasurement runs. At completion, endTimeValue and totalSecond are derived from
     * it.
     */
    private var startTimeValue: Long = 0
    private var endTimeValue: Long = 0
    private var totalSecond: Long = 0
    /**
     * Cleared on ON_PAUSE. While false, a premium status update shows the measurement UI.
     */
    var startMeasurementCalled = false
    /**
     * Falls back to an empty map when AZB has no registration gift.
     */
    private var registrationGift: HashMap<String, Any>? = null

    /**
     * Reset by startMeasurement and set only after the delayed completion has published the
     * result.
     */
    private var measurementCompleted = false
    /**
     * Set by onSuitableCameraNotFound so that onBlinkingFinished keeps the camera error text
     * instead of the no-finger text.
     */
    private var cameraErrorHappened = false

    fun init() {
        initRegistrationGift()
    }

    private fun initRegistrationGift() {
        registrationGift = AZB.getRegistrationGift() ?: HashMap()
    }

    fun onCameraPermissionsNotGranted() {
        restingHeartRateUseCase.end()
    }

    /**
     * Reads the user first, then passes 15.0 to component.init if auto stop is enabled, else 0.0.
     * It emits the same component once init's completion signal arrives.
     */
    fun initHeartRateComponent(
        component: HeartRateComponent2020,
        view: AutoFitSurfaceView
    ): Single<HeartRateComponent> {
        val user = getUser()
        return user.flatMap {
            val limitContinuousMeasurementTimeInSeconds: Double =
                if (it.isAutoMeasureStopEnable) MEASURE_TIME.toDouble() else CONTINOUS_SCANNING_SECONDS_VALUE
            component.init(view, limitContinuousMeasurementTimeInSeconds)
                .toSingleDefault(component)
        }
    }

    /**
     * Joda's standardSeconds keeps whole seconds, so a start of 1000 ms and an end of 16500 ms
     * give totalSecond 15.
     */
    private fun onMeasurementComplete(
        scanningData: HeartRateScanningMetadata
    ) {
        endTimeValue = Date().time
        totalSecond = Duration(startTimeValue, endTimeValue).standardSeconds

        measurementStatusTextLiveData.setValue(StringProvider.getString(R.string.measurement_complete))

        eventsLogger.logHeartRateMeasurementCompletedNewEvent(
            scanningData.heartrate, scanningData.duration
        )

        // Hides the preview, then waits HEART_RATE_COMPLETION_DELAY before publishing, so the
        // result appears after the preview is gone.
        showHidePreviewCameraLiveData.value = false
        val single: Single<Long> =
            Single.timer(HEART_RATE_COMPLETION_DELAY, TimeUnit.SECONDS)
        single.ioSingle().subscribe({
            onMeasurementCompleteDelayedSuccess(scanningData)
        }, {
            // The timer's error path still publishes the result, so a completed reading is
            // delivered either way.
            logOnError(it)
            onMeasurementCompleteDelayedSuccess(scanningData)
        })
            .disposeOnDetach()
    }

    private fun onMeasurementCompleteDelayedSuccess(
        scanningData: HeartRateScanningMetadata
    ) {
        Log.d(HEART_RATE_SESSION_LOG_TAG, "scanningData waveform ${scanningData.waveform}")
        onHeartMeasurementCompleteLiveData.setValue(scanningData)

        onMeasurementCompleteDelayed()
    }

    /**
     * The seconds left are truncated into the measuring text, so 5.7 shows as 5. Until a valid
     * beat arrives, it shows the detecting text.
     */
    private fun getBmpStatusText(
        bpm: Int,
        duration: Double,
        left: Double
    ): String {
        return if (isValidBeat(bpm, duration)) {
            String.format(
                StringProvider.getString(R.string.status_measuring),
                left.toInt()
            )
        } else {
            StringProvider.getString(R.string.detecting_pulse)
        }
    }

    /**
     * A beat counts only when both bpm and duration are non-zero.
     */
    private fun isValidBeat(
        bpm: Int,
        duration: Double
    ) = bpm != 0 && duration != 0.0

    private fun shouldPlayBeeps(userProfile: UserProfile): Boolean = userProfile.beepWithPulseOrDefault

    /**
     * Handles one state update: bpm text, dimming, status text, beat pulse and progress.
     */
    private fun onScanningUpdated(
        scanningData: HeartRateScanningMetadata,
        showBeeps: Boolean
    ) {
        // Once progress has hit 100, later updates are ignored until startMeasurement or a cancel
        // sets it back to 5.
        val progress = scanningProgressLiveData.value ?: 0
        if (progress >= 100) {
            return
        }

        // Each accepted update hides the finger-not-detected sheet.
        hideFingerNotDetectedBottomSheet()

        val bpm = scanningData.heartrate.toInt()
        val duration = scanningData.duration
        // When enabled, a beep is requested on every accepted update, not only on valid beats.
        if (showBeeps) {
            playBeepLiveData.value = true
        }
        // A non-zero bpm replaces the text and undims the monitor. A zero bpm dims it and leaves
        // the last text in place.
        if (bpm != 0) {
            this.bpmTextLiveData.value = bpm.toString()
            this.dimMonitorViewLiveData.value = false
            this.neverGotQualityReading = false
        } else if (bpm != 0 && this.neverGotQualityReading) {
            this.bpmTextLiveData.value = bpm.toString()
            this.dimMonitorViewLiveData.value = true
        } else {
            this.dimMonitorViewLiveData.value = true
        }
        val left: Double = MEASURE_TIME - duration
        // For example, duration 7.5 gives left 7.5, the text shows 7 seconds, and progress is
        // ceil(50 + 5) = 55. A duration of 14.7 gives about 103, capped to 100.
        if (duration < MEASURE_TIME) {
            val bmpStatusText = getBmpStatusText(bpm, duration, left)
            measurementStatusTextLiveData.value = bmpStatusText
            if (isValidBeat(bpm, duration)) {
                onBeatLiveData.value = bpm
            }
            statusLabelTextColorLiveData.value = R.color.instant_heart_rate_measuring_color
            // elapsed share of the measurement time, offset by the starting percentage and capped at 100
            scanningProgressLiveData.value =
                Math.ceil(duration / MEASURE_TIME * 100.0 + STARTING_MEASUREMENT_PERCENTAGE).toInt().coerceAtMost(100)
        } else {
            // At or past MEASURE_TIME, progress jumps to 100 with no status or beat update.
            scanningProgressLiveData.value = 100
        }
    }

    private fun hideFingerNotDetectedBottomSheet() {
        showHideFingerNotDetectedBottomSheetLiveData.setValue(ShowHideDebounced(false))
    }

    /**
     * The flag is set only here, after the delay. Until then, onScanningEnded and onChartUpdated
     * still treat the measurement as running.
     */
    private fun onMeasurementCompleteDelayed() {
        keepActivityOnScreenLiveData.setValue(false)
        dimMonitorViewLiveData.setValue(false)
        measurementCompleted = true
    }

    /**
     * The detecting text is set only when navigatedTo is true.
     */
    private fun onScanningStart(navigatedTo: Boolean) {
        if (!navigatedTo) {
            return
        }
        measurementStatusTextLiveData.value = StringProvider.getString(R.string.status_detecting)
    }

    private fun onScanningStopped() {
        hideFingerNotDetectedBottomSheet()
        // After completion, the "measurement complete" text is kept.
        if (!measurementCompleted) {
            measurementStatusTextLiveData.value = StringProvider.getString(R.string.status_detecting)
        }
    }

    /**
     * All flags and UI are reset before subscribing, so the new session's events see
     * measurementCompleted false and progress 5, which is below the cut-off in onScanningUpdated.
     * Errors are only logged, and the subscription is disposed on detach.
     */
    @SuppressLint("CheckResult")
    fun startMeasurement(
        navigatedTo: Boolean,
        component: HeartRateComponent
    ) {
        cameraErrorHappened = false
        Log.d(LOG_TAG, "startMeasurement")
        startTimeValue = Date().time

        measurementUIStateLiveData.setValue(MeasurementUIState.HIDE)
        clearGraphLiveData.value = true

        measurementCompleted = false

        showPreviewCamera()

        scanningProgressLiveData.value = STARTING_MEASUREMENT_PERCENTAGE
        bpmTextLiveData.value = StringProvider.getString(R.string.starting_lcd_heartrate)

        MeasurementEncoder.reset()
        Log.d(LOG_TAG, "pre-startMeasuring")
        // Each event triggers a getUser call and is paired with the profile, so the beep
        // preference is read per update.
        component.startMeasuring().flatMap { event ->
            getUser().map { InstantHeartRateFragment.EventWithUser(it, event) }.toObservable()
        }.ioObservable()
            .subscribe({ userEvent ->
                when (userEvent.event) {
                    is OnStateUpdated -> {
                        val data = userEvent.event as OnStateUpdated
                        logScanningMetadata(data.data)
                        onScanningUpdated(data.data, shouldPlayBeeps(userEvent.user))
                    }
                    is OnSessionEvent -> {
                        onScanningSessionEvent(userEvent.event as OnSessionEvent, navigatedTo)
                    }
                    is OnChartUpdated -> {
                        val chart = userEvent.event as OnChartUpdated
                        onChartUpdated(chart)
                    }
                }
            }, {
                logOnError(it)
            })
            .disposeOnDetach()
    }

    /**
     * Chart data arriving after completion is dropped, leaving the final graph unchanged.
     */
    private fun onChartUpdated(data: OnChartUpdated) {
        if (measurementCompleted) {
            return
        }
        val chartData = data.chartData
        graphLiveData.value = chartData
    }

    /**
     * States other than the four handled ones are ignored.
     */
    private fun onScanningSessionEvent(event: OnSessionEvent, navigatedTo: Boolean) {
        when (event.state) {
            ScanningState.START -> {
                Log.d(HEART_RATE_SESSION_LOG_TAG, event.state.toString())
                onScanningStart(navigatedTo)
            }
            ScanningState.FINGER_DETECTED -> {
                Log.d(HEART_RATE_SESSION_LOG_TAG, event.state.toString())
                onFingerDetected(navigatedTo)
            }
            ScanningState.CANCELED -> {
                Log.d(HEART_RATE_SESSION_LOG_TAG, event.state.toString())
                onScanningCancelled(navigatedTo)
            }
            ScanningState.END -> {
                Log.d(HEART_RATE_SESSION_LOG_TAG, event.state.toString())
                onScanningEnded(event.scanningMetadata)
            }
            else -> Unit
        }
    }

    /**
     * An END without metadata or with heart rate 0 only stops scanning. Otherwise it completes the
     * measurement unless completion has already run.
     */
    private fun onScanningEnded(
        scanningMetadata: HeartRateScanningMetadata?
    ) {
        onScanningStopped()
        if (scanningMetadata != null
            && scanningMetadata.heartrate > 0.0
        ) {
            logScanningMetadata(scanningMetadata)
            if (!measurementCompleted) {
                onMeasurementComplete(scanningMetadata)
            }
        }
    }

    /**
     * Returns the screen to its starting state and shows the finger sheet. This happens only if
     * navigatedTo is true and the measurement has not completed.
     */
    private fun onScanningCancelled(navigatedTo: Boolean) {
        if (!navigatedTo) {
            return
        }
        if (!measurementCompleted) {
            keepActivityOnScreenLiveData.value = false
            measurementStatusTextLiveData.value = StringProvider.getString(R.string.status_detecting)
            showPreviewCamera()
            showHideFingerNotDetectedBottomSheetLiveData.setValue(ShowHideDebounced(true, true))
            clearGraphLiveData.value = true
            scanningProgressLiveData.value = STARTING_MEASUREMENT_PERCENTAGE
            bpmTextVisibilityLiveData.value = true
            bpmTextLiveData.value = StringProvider.getString(R.string.starting_lcd_heartrate)
        }
    }

    private fun showPreviewCamera() {
        showHidePreviewCameraLiveData.value = true
    }

    /**
     * With a null component, only the blinking stop is requested.
     */
    fun endMeasurement(heartRateComponent: HeartRateComponent?) {
        stopBlinkingStatusLabelLiveData.value = true
        if (heartRateComponent != null) {
            heartRateComponent.stopMeasuring()
            keepActivityOnScreenLiveData.setValue(false)
            hideFingerNotDetectedBottomSheet()
        }
    }

    /**
     * The start event is logged and blinking stops even when navigatedTo is false. Keeping the
     * screen on and the measuring colour apply only when it is true.
     */
    private fun onFingerDetected(navigatedTo: Boolean) {
        eventsLogger.logHeartRateMeasurementStartedEvent()
        stopBlinkingStatusLabelLiveData.setValue(true)
        hideFingerNotDetectedBottomSheet()
        if (!navigatedTo) {
            return
        }
        keepActivityOnScreenLiveData.setValue(true)
        statusLabelTextColorLiveData.setValue(R.color.instant_heart_rate_measuring_color)
    }

    @CheckReturnValue
    private fun getUser(): Single<UserProfile> {
        return userRepository.user
    }

    /**
     * Shows the measurement UI only for a premium status and only while startMeasurementCalled is
     * false.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        if (data != null && PremiumStatus.isPremium(data)) {
            if (!startMeasurementCalled) {
                measurementUIStateLiveData.setValue(MeasurementUIState.SHOW)
            }
        }
    }

    private fun logScanningMetadata(metadata: HeartRateScanningMetadata) {
        Log.d(
            HEART_RATE_SESSION_LOG_TAG,
            "duration ${metadata.duration}\nheartrate ${metadata.heartrate}\nwaveform ${metadata.waveform}\n"
        )
    }

    /**
     * On pause, this stops receiving premium updates until registerPremiumObserver runs on resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun cleanupPremiumObserver() {
        PremiumStatusHandler.removePremiumObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun cleanupStartMeasurementCalled() {
        startMeasurementCalled = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun registerPremiumObserver() {
        PremiumStatusHandler.addPremiumObserver(this)
    }

    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.value = visible
    }

    /**
     * Shows the error dialog and camera error text and sets cameraErrorHappened. It reports the
     * exception with its stack trace to both event trackers.
     */
    fun onSuitableCameraNotFound(exception: SuitableCameraNotFoundException) {
        errorDialogLiveData.value =
            StringProvider.getString(R.string.suitable_camera_not_available)
        measurementStatusTextLiveData.value = StringProvider.getString(R.string.camera_error)
        cameraErrorHappened = true
        val errorMessage = "$exception\n${exception.stackTraceToString()}"
        TellalioEventTracker().trackHeartRateMeasurementCameraErrorEvent(errorMessage)
        CleverTapEventsLogger().logHeartRateMeasurementCameraError(errorMessage)
    }

    /**
     * Shows the no-finger text unless a camera error occurred. The finger sheet appears only when
     * navigatedTo is true.
     */
    fun onBlinkingFinished(navigatedTo: Boolean) {
        if (!cameraErrorHappened) {
            measurementStatusTextLiveData.value = StringProvider.getString(R.string.no_finger)
        }
        if (!navigatedTo) {
            return
        }
        showHideFingerNotDetectedBottomSheetLiveData.value = ShowHideDebounced(true)
    }
}
