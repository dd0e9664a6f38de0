package com.tellalio.android.heartrate2020

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import com.tellalio.android.heartrate2020.utils.FPSTracker
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import java.util.concurrent.ArrayBlockingQueue
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Camera channel helper class that opens a camera and streams its frames to an optional
 * preview surface and to an output surface (a video encoder for high-speed capture,
 * an [ImageReader] otherwise).
 *
 * @param context Context
 * @param config CameraConfig
 * @param previewView optional preview SurfaceView
 */
class CameraChannel(val context: Context, val config: CameraConfig, val previewView: AutoFitSurfaceView?) {

    private val TAG = CameraChannel::class.simpleName

    var state: CameraChannelState = CameraChannelState.OFF
    set(value) {
        field = value
        Log.d(TAG, "State ${this.state}")
    }

    /** [CameraDevice] that will be opened in this fragment */
    internal lateinit var camera: CameraDevice

    /** [CameraCaptureSession] that will be used to take pictures
     * and video */
    internal lateinit var session: CameraCaptureSession // we save this one to call session.stopRepeating()

    /**
     * At 120 fps and above, frames go to a constrained high-speed session and the encoder surface.
     * Below that they go to a regular session and the ImageReader.
     */
    private val useHighSpeed = config.highFps >= 120

    /** This is a reference to the system service camera that is
     * used to open and manipulate the device camera */
    private val cameraManager: CameraManager by lazy {
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /** [CameraCharacteristics] corresponding to the provided Camera ID */
    private val characteristics: CameraCharacteristics by lazy {
        cameraManager.getCameraCharacteristics(config.cameraId)
    }

    /** The camera sensor's rotation from the device's natural orientation. */
    private val relativeRotation: Int? get() = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)

    private val encoderDecoder: EncoderDecoder by lazy {
        // A null relativeRotation also counts as rotated, because null != 0. With 90 or 270, 90 %
        // 180 = 90, so 1920x1080 becomes a 1080x1920 encoder; 0 and 180 keep the size.
        val isRotatedPortrait = relativeRotation?.rem(180) != 0
        EncoderDecoder(
                imageSurface = imageReader.surface,
                size = if (isRotatedPortrait) Size(config.size.height, config.size.width) else config.size,
                fps = config.highFps
        )
    }

    private val cameraThread = HandlerThread("CameraThread").also { it.start() }

    /** [Handler] on [cameraThread] where camera callbacks run */
    private val cameraHandler = Handler(cameraThread.looper)

    var frameListener: CameraFrameListener? = null

    /**
     * High-speed [CaptureRequest] list that is used with [CameraCaptureSession.setRepeatingBurst].
     */
    private val recordRequestList: List<CaptureRequest> by lazy {
        // Capture request holds references to target surfaces
        val captureRequest = session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
            // add preview view surface, if preview is enabled
            if (previewView != null) addTarget(previewView.holder.surface)

            addTarget(outputSurface)

            // Sets the constraints on the auto-exposure (AE) algorithm's target fps range
            set(
                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(config.highFps, config.highFps)
            )

            // Turn on flash
            set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH)
        }.build()

        (session as CameraConstrainedHighSpeedCaptureSession)
                .createHighSpeedRequestList(captureRequest)
    }

    // reporting FPS
    private val imageReaderFpsTracker = FPSTracker("imageAvailableListener")

    private val imageReaderFpsTrackerCameraTimer = FPSTracker("imageAvailableListenerCameraTimer")

    /** Consumer of [processingQueue], cancelled by [stop] and launched again by [start] */
    private var consumerJob: Job? = null

    /**
     * The consumer starts on first access, with the frameListener held at that moment. If it is
     * null then, no consumer starts, and a listener set later is never called from here.
     */
    val processingQueue : ArrayBlockingQueue<Image> by lazy {
        // Holds at most 10 frames. When it is full, put() on the image thread blocks until the
        // consumer takes one.
        ArrayBlockingQueue<Image>(10).also { launchConsumer(it) }
    }

    private fun launchConsumer(queue: ArrayBlockingQueue<Image>) {
        frameListener?.let { frameListener ->
            consumerJob = GlobalScope.launch(Dispatchers.IO) {
                // Hand queued frames to the listener on the main thread
                while (true) {
                    // take() parks this worker until a frame arrives. The loop runs until
                    // the job is cancelled.
                    val image = runInterruptible { queue.take() }
                    imageReaderFpsTracker.track()
                    // Timestamp is in nanoseconds, so 1_500_000_000 is logged as 1500.0 ms.
                    imageReaderFpsTrackerCameraTimer.track("${image.timestamp / 1_000_000.0}")
                    // A frame once taken is handed over even if stop() cancels meanwhile.
                    withContext(Dispatchers.Main + NonCancellable) {
                        // The image is never closed here. The listener owns it and must close
                        // it.
                        frameListener.onFrameAvailable(image)
                    }
                }
            }
        }
    }

    var torch = false
        set(value) {
            field = value
            // Only a running channel rebuilds its repeating request. Otherwise the new value is
            // used by the next startRecording().
            if (state == CameraChannelState.RUNNING && !useHighSpeed) {
                startRecordingLowSpeed(torch)
            }
        }

    val imageReader: ImageReader by lazy {
        // At most 3 images can be held open at once. Once 3 are acquired and not closed,
        // acquireNextImage() throws IllegalStateException.
        ImageReader.newInstance(config.size.width,
                config.size.height,
                ImageFormat.YUV_420_888,
                3).apply {
            setOnImageAvailableListener(imageAvailableListener, imageHandler)
        }
    }

    private val imageHandler: Handler by lazy {
        Handler(imageThread.looper)
    }

    val imageThread: HandlerThread by lazy {
        HandlerThread("imageThread").apply { start() }
    }

    private val imageAvailableListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            try {
                while (true) {
                    // Drains every ready frame in one callback. A null result means none are left.
                    val image = reader.acquireNextImage() ?: break
                    processingQueue.put(image)
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    /** Request used for low-speed recording in the [CameraCaptureSession] */
    private fun recordRequestListLowSpeed(torch: Boolean): CaptureRequest {
        return session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
            // Add the preview surface target
            if (previewView != null) addTarget(previewView.holder.surface)

            addTarget(outputSurface)

            // Sets the constraints on the auto-exposure (AE) algorithm's target fps range
            set(
                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(config.highFps, config.highFps)
            )

            // Turn on flash
            if (torch) {
                set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH)
            }

            config.autoSettings
            config.cameraId == "0"
            // With freezeSettings on, auto-exposure and auto white balance stay locked at their
            // current values.
            if (freezeSettings) {
                set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
                set(CaptureRequest.CONTROL_AE_LOCK, true)
                set(CaptureRequest.CONTROL_AWB_LOCK, true)
            } else {
                set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
            }
        }.build()
    }

    /**
     * Opens the camera, creates the capture session and starts recording.
     */
    private fun initializeCamera(): Job = MainScope().launch(Dispatchers.Main) {
        try {
            // Open the selected camera
            state = CameraChannelState.INITIALIZING_CAMERA
            // Suspends until onOpened or onError runs on cameraHandler.
            camera = openCamera(cameraManager, config.cameraId, cameraHandler)

            // Creates list of Surfaces where the camera will output frames
            val targets = if (previewView != null) {
                listOf(previewView.holder.surface, outputSurface)
            } else {
                listOf(outputSurface)
            }

            // Start a capture session using our open camera and list of Surfaces where frames will go
            session = createCaptureSession(camera, targets, cameraHandler)

            state = CameraChannelState.CAMERA_INITIALIZED
            startRecording()

        } catch (exc: Exception) {
            Log.e(TAG, "failed to initialize camera", exc)
            if (::camera.isInitialized) camera.close()
            state = CameraChannelState.STOPPED
        }

    }

    /**
     * Starts a [CameraCaptureSession] and returns the configured session (as the result of the
     * suspend coroutine)
     */
    @SuppressLint("MissingPermission")
    internal suspend fun createCaptureSession(device: CameraDevice,
            targets: List<Surface>,
            handler: Handler? = null): CameraCaptureSession {

        return suspendCoroutine { cont ->
            if (useHighSpeed) {
                device.createConstrainedHighSpeedCaptureSession(
                        targets,
                        object : CameraCaptureSession.StateCallback() {
                            // The continuation resumes exactly once, with either the session or
                            // the failure.
                            override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)

                            override fun onConfigureFailed(session: CameraCaptureSession) {
                                val exc = RuntimeException("Camera ${device.id} session configuration failed")
                                Log.e(TAG, exc.message, exc)
                                cont.resumeWithException(exc)
                            }
                        },
                        handler
                )
            } else {
                device.createCaptureSession(
                        targets,
                        object : CameraCaptureSession.StateCallback() {
                            override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)

                            override fun onConfigureFailed(session: CameraCaptureSession) {
                                val exc = RuntimeException("Camera ${device.id} session configuration failed")
                                Log.e(TAG, exc.message, exc)
                                cont.resumeWithException(exc)
                            }
                        },
                        handler
                )
            }
        }
    }

    /** The [Surface] used to pump the image frames out of camera */
    val outputSurface: Surface by lazy {
        // Throws NullPointerException if the encoder has no input surface.
        if (useHighSpeed) encoderDecoder.surface!! else imageReader.surface
    }

    private fun startRecording() {
        synchronized(state) {
            // Enum order decides these comparisons, so states must be declared in lifecycle order.
            if (state < CameraChannelState.CAMERA_INITIALIZED) {
                Log.e(TAG, "Illegal State at startRecording" + state)
                return
            }

            if (useHighSpeed) {
                startRecordingHighSpeed()
            } else {
                startRecordingLowSpeed(torch)
            }


            state = CameraChannelState.RUNNING

        }

    }

    private fun startRecordingLowSpeed(torch: Boolean) {
        // build the request based on current camera and torch settings
        val reqList = recordRequestListLowSpeed(torch)

        // start a repeating request, this will build a stream of images from the camera
        session.setRepeatingRequest(
                reqList,
                object : CameraCaptureSession.CaptureCallback() {},
                cameraHandler
        )

        Log.d(TAG, "Recording started")
    }

    private fun startRecordingHighSpeed() {
        // A constrained high-speed session only takes the burst list from
        // createHighSpeedRequestList().
        session.setRepeatingBurst(
                recordRequestList,
                object : CameraCaptureSession.CaptureCallback() {},
                cameraHandler
        )

        Log.d(TAG, "Recording started")
    }

    /** Opens the camera and returns the opened device (as the result of the suspend coroutine) */
    @SuppressLint("MissingPermission")
    internal suspend fun openCamera(manager: CameraManager,
            cameraId: String,
            handler: Handler? = null): CameraDevice = suspendCancellableCoroutine { cont ->
        manager.openCamera(cameraId,
                object : CameraDevice.StateCallback() {
                    override fun onOpened(device: CameraDevice) = cont.resume(device)

                    override fun onDisconnected(device: CameraDevice) {
                        Log.w(TAG, "Camera $cameraId has been disconnected")
                        if (cont.isActive) {
                            device.close()
                            cont.resumeWithException(RuntimeException("Camera $cameraId has been disconnected"))
                        }
                    }

                    override fun onError(device: CameraDevice, error: Int) {
                        val exc = RuntimeException("Camera $cameraId error: ($error)")
                        Log.e(TAG, exc.message, exc)
                        // Resuming twice throws, so an error after the camera opened is only
                        // logged.
                        if (cont.isActive) cont.resumeWithException(exc)
                    }
                },
                handler)
    }

    var freezeSettings = false
    set(value) {
        // Before the camera is initialized, startRecording() only logs and returns. The new value
        // is then used when recording starts.
        if (field != value) {
            // camera is on and will update itself, just start recording with new settings
            field = value
            startRecording()
        }
    }

    /**
     * True after [start] and until [stop]; the camera is initialized once the preview is ready
     */
    private var shouldBeRunning = false

    fun start() {
        synchronized(state) {
            shouldBeRunning = true
            if (consumerJob?.isCancelled == true) launchConsumer(processingQueue)
            when {
                // From CAMERA_INITIALIZED and from RUNNING or later, start() only sets
                // shouldBeRunning. Before the preview is ready the flag is kept, and
                // surfaceAvailable() initializes the camera later.
                state > CameraChannelState.CAMERA_INITIALIZED && state < CameraChannelState.RUNNING -> {
                    // camera is configured but not recording, should start recording right here
                    startRecording()
                }
                state < CameraChannelState.CAMERA_INITIALIZED && state >= CameraChannelState.PREVIEW_INITIALIZED -> {
                    // camera is not configured, but preview is  -  initialize camera
                    initializeCamera()
                }
            }
        }
    }

    fun stop() {
        synchronized(state) {
            shouldBeRunning = false
            consumerJob?.cancel()
            // Repeated calls are no-ops once stopped.
            if (state == CameraChannelState.STOPPED) return
            try {
                // The lateinit fields stay unset if opening or configuring never completed.
                if (::session.isInitialized) {
                    session.stopRepeating()
                    session.close()
                }
                if (::camera.isInitialized) {
                    camera.close()
                }

                // If closing throws, the state is left unchanged.
                state = CameraChannelState.STOPPED

            } catch (e: Exception) {
                Log.e(TAG, "Error stopping camera channel", e)
            }
        }
    }

    fun onCreate() {
        if (previewView != null) {
            state = CameraChannelState.INITIALIZING_PREVIEW
            // Without a surface, the camera waits for surfaceCreated. Otherwise the handling is
            // posted so it runs after the current layout pass.
            if(previewView.holder.surface?.isValid != true){
                previewView.holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        state = CameraChannelState.PREVIEW_INVALID
                    }

                    override fun surfaceCreated(holder: SurfaceHolder) =
                        surfaceAvailable(holder)

                    override fun surfaceChanged(
                            holder: SurfaceHolder,
                            format: Int,
                            width: Int,
                            height: Int
                    ) = Unit
                })
            }else{
                previewView.post {
                    surfaceAvailable(previewView.holder)
                }
            }
        } else {
            // Without a preview, the camera opens right away, whether or not start() was called.
            initializeCamera()
        }
    }

    private fun surfaceAvailable(holder: SurfaceHolder) {
        if (previewView != null) {
            // Preview size comes from the config
            val previewSize = config.size
            Log.d(TAG, "View finder size: ${previewView.width} x ${previewView.height}")
            Log.d(TAG, "Selected preview size: $previewSize")

            // Fits the view to the frame size so the preview is not stretched.
            previewView.setAspectRatio(previewSize.width, previewSize.height)
            state = CameraChannelState.PREVIEW_INITIALIZED

            if (shouldBeRunning) {
                // Initialize the camera after the view has applied the new size
                previewView.post {
                    initializeCamera()
                }
            }
        }
    }

}
