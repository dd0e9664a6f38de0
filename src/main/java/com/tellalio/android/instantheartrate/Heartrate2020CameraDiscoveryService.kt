/*
 * Picks a camera ID for measuring from the system CameraManager. It scans every camera ID, keeps
 * those whose LENS_FACING equals 1 and that report backward-compatible capability (or no
 * capability list), and falls back to the first ID when none match. pickBackCameraId wraps the
 * scan in a Single, so the scan runs only on subscription, and turns the no-camera case into
 * SuitableCameraNotFoundException.
 */
package com.tellalio.android.instantheartrate

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import io.reactivex.Single
import java.util.Arrays

class Heartrate2020CameraDiscoveryService : CameraDiscoveryService {
    companion object {
        private const val LOG_TAG = "Heartrate2020CameraDiscoveryService"
    }

    /**
     * Any other exception, such as one from getCameraCharacteristics, reaches subscribers
     * unchanged as an error.
     */
    override fun pickBackCameraId(): Single<String> {
        return Single.fromCallable {
            try {
                allBackRgbCameras().first()
            } catch (e: NoSuchElementException) {
                // Reached only when cameraIdList is empty, because the fallback's first() throws
                // there; otherwise the returned list always has an entry.
                throw SuitableCameraNotFoundException(e)
            }
        }
    }

    private fun getCameraManager(): CameraManager =
        AppContextProvider.getContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private fun allBackRgbCameras(): List<String> {
        val list = mutableListOf<String>()
        val cameraManager = getCameraManager()
        Log.d(LOG_TAG, "cameraManager.cameraIdList ${Arrays.toString(cameraManager.cameraIdList)}")
        cameraManager.cameraIdList.forEach { cameraId ->
            val cameraCharacteristics: CameraCharacteristics =
                cameraManager.getCameraCharacteristics(cameraId)
            Log.d(LOG_TAG, "cameraCharacteristics $cameraCharacteristics")
            // The !! throws NullPointerException if a camera reports no LENS_FACING.
            val facingBack = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)!! == 1
            val supportsRgb =
                cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                    ?.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
                    ?: true
            if (facingBack && supportsRgb) {
                list.add(cameraId)
            }
        }
        if (list.isEmpty()) {
            // no back-facing RGB camera found, so fall back to the first camera
            list.add(cameraManager.cameraIdList.first())
        }
        return list.toList()
    }
}
