/*
 * Builds a CameraConfig for one camera from its reported characteristics, using either the
 * high-speed video tables or the regular stream configuration. discoverBestConfig only dispatches
 * on highSpeed. Each path queries CameraManager itself and returns a new config. Neither path sets
 * lowFps, and the high-speed path also leaves autoSettings at its default.
 */
package com.tellalio.android.heartrate2020

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import kotlin.math.roundToInt

class CameraConfigDiscovery {
    companion object {
        fun discoverBestConfig(cameraId: String, context: Context, highSpeed: Boolean): CameraConfig {
            return if (highSpeed) {
                highSpeedConfig(context, cameraId)
            } else {
                lowSpeedConfig(context, cameraId)
            }
        }

        private fun lowSpeedConfig(context: Context, cameraId: String): CameraConfig {
            val cameraMgr = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val characteristics = cameraMgr.getCameraCharacteristics(cameraId)
            val configMap = characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]!!
            val presumedModernFrameOptions =
                setOf(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3,
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            // An unreported hardware level is treated as legacy
            val cameraHardwareMode = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ?: CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
            val isModern = presumedModernFrameOptions.contains(cameraHardwareMode)
            val minFrameWidth = if (isModern) MIN_FRAME_WIDTH_MODERN else MIN_FRAME_WIDTH_LEGACY
            val allFrameOptions = configMap.getOutputSizes(FORMAT)
            // Takes the narrowest size at least minFrameWidth wide, so widths 176, 320 and 640
            // give 320. It throws if no size qualifies.
            val chosenDims = allFrameOptions.sortedBy { it.width }.filter { it.width >= minFrameWidth }[0]
            // This is the minimum frame duration in nanoseconds for that size. A non-positive
            // value falls back to the AE range alone below.
            val frameLengthNs = configMap.getOutputMinFrameDuration(FORMAT, chosenDims)

            val allFpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)!!
            // Sorting by negated upper bound puts the range with the highest upper fps first.
            val rangesSorted = allFpsRanges.sortedBy { -it.upper }
            val upperFps = rangesSorted[0].upper
            val config = CameraConfig(cameraId)
            if (frameLengthNs > 0) {
                // For example, 33,333,333 ns gives 30.0 fps, so with upperFps 60 highFps becomes
                // 30.
                val fpsFromFrameLength = 1000000000.0 / frameLengthNs
                config.highFps = Math.min(upperFps, fpsFromFrameLength.roundToInt())
            } else {
                config.highFps = upperFps
            }
            config.size = chosenDims
            // Auto settings stay on unless the hardware level is FULL, LEVEL_3 or LIMITED and the
            // SDK is above N.
            config.autoSettings = !(isModern && Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
            return config
        }

        private fun highSpeedConfig(context: Context, cameraId: String): CameraConfig {
            val cameraMgr = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val characteristics = cameraMgr.getCameraCharacteristics(cameraId)
            val configMap = characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]!!
            // Sorted ascending, so index 0 is the range with the lowest upper bound. It throws if
            // the camera lists no high-speed ranges.
            val frameRanges = configMap.highSpeedVideoFpsRanges.sortedBy { range -> range.upper }
            val chosenFps = frameRanges[0]
            // The narrowest video size the camera supports at that range is used.
            val sorted = configMap.getHighSpeedVideoSizesFor(chosenFps).sortedBy { it.width }
            val config = CameraConfig(cameraId)
            config.size = sorted[0]
            config.highFps = chosenFps.upper
            return config
        }

        private const val MIN_FRAME_WIDTH_MODERN = 320
        private const val MIN_FRAME_WIDTH_LEGACY = 320
        internal const val FORMAT = ImageFormat.YUV_420_888
    }
}
