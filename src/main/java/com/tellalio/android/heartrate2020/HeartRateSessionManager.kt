/*
 * Runs a heart-rate measuring session by feeding camera frames and motion samples into a native
 * engine and relaying its results to callbacks, tied to an Android lifecycle. On ON_CREATE, camera
 * YUV frames and motion samples are routed into HeartRateNative. Each YUV frame returns a finger
 * state that switches the torch and camera settings, then launches a chart refresh and drains
 * session events. A session runs only while startSession is active and the lifecycle is resumed;
 * setSessionActivate, onPause and onResume combine both flags before calling pause or resume.
 * getRawData attaches device metadata and notes before returning the native container bytes.
 */
package com.tellalio.android.heartrate2020

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import com.google.gson.Gson
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HeartRateSessionManager(
        val config: HeartRateSessionConfig,
        val context: Context,
        val previewView: AutoFitSurfaceView
    ) : LifecycleObserver {

    private val TAG = "HeartRateSessionManager"

    private val cameraChannel: CameraChannel by lazy {
        // The local val shadows the constructor property, so this.config is needed to read the
        // session settings; the high-speed flag is set when fps is 120 or more.
        val config = CameraConfigDiscovery.discoverBestConfig(this.config.cameraId, context, this.config.fps >= 120)
        CameraChannel(
            context,
            config,
            previewView
        )
    }

    private val motionProvider: MotionProvider
    var onChartUpdated: ((DoubleArray) -> (Unit))? = null
    var onStateUpdated: ((SignalProcessorState) -> (Unit))? = null
    var onFingerUpdated: ((Int) -> (Unit))? = null
    var onSessionEvent: ((SessionEvent) -> (Unit))? = null

    init {
        motionProvider = MotionProvider(context, config.fps)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        cameraChannel.onCreate()
        // The listener is set after onCreate and before any start call, so frames reach the engine
        // only after this wiring is done.
        cameraChannel.frameListener = object : CameraFrameListener {
            override fun onFrame(buffer: ByteBuffer, width: Int, height: Int, stride: Int, timestamp: Long) {
                heartRateNative.ingestFrame(buffer, width, height, stride, timestamp)
            }
            override fun onFrameYUV(
                yBuffer: ByteBuffer,
                uBuffer: ByteBuffer,
                vBuffer: ByteBuffer,
                width: Int,
                height: Int,
                rowStride: Int,
                uvRowStride: Int,
                uvPixelStride: Int,
                timestamp: Long
            ) {
                val fingerState = heartRateNative.ingestFrameYUV(
                    yBuffer,
                    uBuffer,
                    vBuffer,
                    width,
                    height,
                    rowStride,
                    uvRowStride,
                    uvPixelStride,
                    timestamp
                )
                processFingerState(fingerState)
                // The chart is computed on the Default dispatcher so the camera callback is not
                // held up; events are still fetched synchronously on the frame thread.
                CoroutineScope(Dispatchers.Default).launch {
                    updateChart()
                }
                fetchSessionEvents()
            }
        }

        // Native state is reset before motion samples can be ingested, so the new listener starts
        // from an empty engine.
        heartRateNative.reset()
    motionProvider
                .motionListener = (object : MotionListener {
                    override fun onMotion(accelerometer: FloatArray, gyroscope: FloatArray, timestamp: Long) {
                        heartRateNative.ingestMotion(accelerometer, gyroscope, timestamp)
                    }
                }
            )
    }

    internal var heartRateNative = HeartRateNative()
    internal fun fetchSessionEvents() {
        heartRateNative.fetchSessionEvents().forEach {
            Log.i(TAG, "fetchSessionEvents ${it.event}")

            // Only update events that carry a state reach onStateUpdated, while every event,
            // updates included, is also passed to onSessionEvent.
            if (it.event == SessionEventEnum.update.rawValue) {
                it.state?.let {
                    onStateUpdated?.invoke(it)
                }
            }
            onSessionEvent?.invoke(it)
        }
    }
    var fetchRemainingEventsTimer: CountDownTimer? = null
    // Keeps polling for session events for a few seconds after the session is paused
    private fun fetchRemainingEvents() {
        // A previous timer is cancelled so repeated pauses do not stack pollers; 3000 ms at 100 ms
        // ticks gives about 30 polls, and onFinish does nothing.
        fetchRemainingEventsTimer?.cancel()
        fetchRemainingEventsTimer = object : CountDownTimer(3000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                fetchSessionEvents()
            }

            override fun onFinish() {

            }
        }.start()

    }

    internal suspend fun updateChart() {
        withContext(Dispatchers.Default){
            // The window is four seconds of samples, for example 30 fps gives 120 points.
            onChartUpdated?.invoke(heartRateNative.chartSignal(config.fps * 4, 0))
        }
    }

    var prevFingerState = 0

    var fingerOnCnt = 0
    /**
     * State 2 counts consecutive frames, and the equality test fires once per streak, so at 30 fps
     * the 30th frame freezes settings. Any other state unfreezes them at once and restarts the
     * count.
     */
    internal fun processFingerState(fingerState: Int) {
        // Freeze the camera settings once the finger has stayed on for one second's worth of frames
        if(fingerState == 2) {
            fingerOnCnt++
            if(fingerOnCnt == config.fps) {
                cameraChannel.freezeSettings = true
            }
        } else {
            cameraChannel.freezeSettings = false
            fingerOnCnt = 0
        }
        // Torch and callback change only on a transition; any state above zero turns the torch on.
        if(fingerState == prevFingerState) {
            return
        }
        prevFingerState = fingerState
        cameraChannel.torch = fingerState > 0
        onFingerUpdated?.invoke(fingerState)
    }

    fun saveMetadata() {

        val details = DeviceDetails(
            systemVersion = Build.VERSION.RELEASE,
            model = Build.MODEL,
            hardwareModel = Build.HARDWARE,
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName,
            clientId = context.packageManager.getPackageInfo(context.packageName, 0).packageName,
            product = Build.PRODUCT,
            brand = Build.BRAND,
            manufacturer = Build.MANUFACTURER,
            device = Build.DEVICE,
            board = Build.BOARD,
            display = Build.DISPLAY)

        // Notes are null until getRawData stores one.
        val metadata = mapOf("deviceDetails" to details, "notes" to sessionNotes, "cameraId" to config.cameraId)
        val gson = Gson()
        val json = gson.toJsonTree(metadata)
        heartRateNative.signalContainerMetadataUpdate(json)
    }

    data class DeviceDetails(
        var systemVersion: String,
        var model: String,
        var hardwareModel: String,
        var appVersion: String,
        var clientId: String,
        var product: String,
        var brand: String,
        var manufacturer: String,
        var device: String,
        var board: String,
        var display: String
    )

    fun appendFingerSimulation(fingerOn: Boolean) {
        heartRateNative.signalContainerAppendFingerSimulation(fingerOn)
    }

    private var sessionNotes: String? = null

    /**
     * The note is stored and the metadata is re-sent first, so the returned container data carries
     * the current note.
     */
    fun getRawData(note: String): ByteArray {
        sessionNotes = note
        saveMetadata()
        return heartRateNative.signalContainerData()
    }

    var lifecycleStateResumed = false
    private var sessionActivate = false
    var settings: HeartRateSessionSettings = HeartRateSessionSettings()
    set(value) {
        // Changing settings during a running session restarts the native session with the new
        // autostop; otherwise the value is only stored for the next resume.
        if (sessionActivate && lifecycleStateResumed)
            heartRateNative.startSession(value.autostopSeconds)
        field = value
    }

    fun startSession(){
        setSessionActivate(true)
    }

    fun stopSession(){
        setSessionActivate(false)
    }
    /**
     * Repeated values are ignored. When the lifecycle is not resumed, only the flag changes, and
     * onResume later resumes without the reset done here.
     */
    private fun setSessionActivate(value: Boolean) {
        if (sessionActivate == value)
            return
        sessionActivate = value

        if (sessionActivate && lifecycleStateResumed) {
            heartRateNative.reset()
            this.resume()
        }

        if (!sessionActivate && lifecycleStateResumed)
            pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        lifecycleStateResumed = false
        if (sessionActivate) pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        lifecycleStateResumed = true
        if (sessionActivate) resume()
    }

    /**
     * The session is stopped, then events are polled for a few more seconds, so events produced by
     * the stop still reach the callbacks.
     */
    private fun pause() {
        cameraChannel.stop()
        motionProvider.stop()
        heartRateNative.stopSession(true)
        fetchRemainingEvents()
    }

    private fun resume() {
        cameraChannel.start()
        motionProvider.start()
        // This reads the settings field, so it uses the latest value set through the setter.
        heartRateNative.startSession(settings.autostopSeconds)

    }
}
