/*
 * Runs each back-facing, colour-capable camera in turn for ten seconds through a
 * HeartRateSessionManager and reports progress and completion through callbacks. start launches
 * mainProcess on the main dispatcher, which reads the lazily built camera list. Each session
 * manager is bound to the lifecycle while it runs and unbound after it stops. Sessions never
 * overlap, because each one is stopped before the next is created.
 */
package com.tellalio.android.heartrate2020

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HeartRateCameraDiscovery(
    val context: Context,
    val lifecycle: Lifecycle,
    val previewView: AutoFitSurfaceView
) : LifecycleObserver {

    var callbacks: HeartRateCameraDiscoveryCallbacks? = null

    val cameraManager: CameraManager by lazy {
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /**
     * A camera qualifies if it faces back and lists the backward-compatible capability, or reports
     * no capability list at all; a camera without LENS_FACING throws. map is used only for its
     * side effect of adding to result.
     */
    val camerasWithRGB : List<String> by lazy {
        val result = mutableListOf<String>()
        cameraManager.cameraIdList.map {
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(it)
            val isBack = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)!! == CameraCharacteristics.LENS_FACING_BACK
            val hasColor =
                cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                    ?.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
                ?: true
            if (isBack && hasColor) {
                result.add(it)
            }
        }
        result
    }


    public fun start() {
        CoroutineScope(Dispatchers.Main).launch {
            mainProcess()
        }
    }

    public fun stop() {

    }

    /**
     * Both progress calls pass the milliseconds elapsed since the loop began, e.g. about 0 and
     * 10_000 for the first camera and about 10_000 and 20_000 for the second.
     */
    suspend fun mainProcess() {
        val startTime = SystemClock.elapsedRealtime()
        camerasWithRGB.forEach {
            callbacks?.onProgress(it, (SystemClock.elapsedRealtime() - startTime).toDouble())
            val heartRateSessionManager = HeartRateSessionManager(
                HeartRateSessionConfig(it),
                context,
                previewView
            )
            lifecycle.addObserver(heartRateSessionManager)


            heartRateSessionManager.startSession()

            // delay suspends the coroutine, so the main thread stays free while the session runs.
            delay(10_000)
            heartRateSessionManager.stopSession()
            lifecycle.removeObserver(heartRateSessionManager)
            callbacks?.onProgress(it, (SystemClock.elapsedRealtime() - startTime).toDouble())

        }
        callbacks?.onComplete()
    }
}
