/*
 * Gathers camera2 characteristics for every camera id, plus the device's media codec list, into a
 * CameraSystemInfo and turns it into Gson JSON. allCamerasInfo drives the walk: it calls
 * cameraInfo for each id, which reads each key, maps integer constants to readable labels through
 * the top-level maps, and builds the high-speed stream table via streamConfiguration; it then
 * attaches allCodecInfo. Values guarded by API level keep their null or false defaults on older
 * devices.
 */
package com.tellalio.android.argus.heartrate2020

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build
import android.util.Range
import android.util.Size

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

internal class CameraSystemInfoInterogator {

    companion object {
        /**
         * Builds a fresh pretty-printing Gson on each call, with SizeSerializer registered for
         * Size values, so the output is an indented multi-line string.
         */
        fun serializeToString(info: CameraSystemInfo): String {
            val gson = GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Size::class.java, SizeSerializer())
                .create()
            return gson.toJson(info)
        }

        fun serializeToJsonObject(info: CameraSystemInfo): JsonObject {
            val gson = GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Size::class.java, SizeSerializer())
                .create()
            val json = gson.toJsonTree(info)
            // toJsonTree yields a JsonObject for an object-shaped value; if it does not, the cast
            // throws ClassCastException.
            return json as JsonObject
        }

        fun allCodecInfo(): List<CodecInfo> {
            // ALL_CODECS includes codecs that REGULAR_CODECS would leave out, so the result can
            // hold more entries than the regular list.
            val list = MediaCodecList(MediaCodecList.ALL_CODECS)
            val mediaCodecInfos = list.codecInfos
            return mediaCodecInfos.map(this::getCodecInfo)
        }

        fun getCodecInfo(codecInfo: MediaCodecInfo): CodecInfo {
            val codec = CodecInfo()
            codec.name = codecInfo.name
            codec.supportedTypes = codecInfo.supportedTypes
            codec.isEncoder = codecInfo.isEncoder
            // isVendor exists only from API 29; on earlier versions the field keeps its false
            // default, so false there does not mean non-vendor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                codec.isVendor = codecInfo.isVendor
            }
            return codec
        }

        fun allCamerasInfo(cameraManager: CameraManager): CameraSystemInfo {
            val systemInfo = CameraSystemInfo()
            // Builds one CameraInfo per id, in the order CameraManager returns them; any exception
            // from cameraInfo aborts the whole call.
            systemInfo.cameras = cameraManager.getCameraIdList().map {
                cameraInfo(cameraManager, it)
            }
            systemInfo.codecInfo = allCodecInfo()
            return systemInfo
        }

        fun cameraInfo(cameraManager: CameraManager, cameraId: String): CameraInfo {
            val cameraInfo = CameraInfo(cameraId)
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            // A known LENS_FACING value maps to its label, so LENS_FACING_BACK gives "BACK"; an
            // unmapped value 5 gives "OTHER 5", and a missing key gives "OTHER null".
            cameraInfo.facing = cameraFacingLabels.get(characteristics.get(CameraCharacteristics.LENS_FACING)) ?: ("OTHER " + characteristics.get(CameraCharacteristics.LENS_FACING))
            cameraInfo.apertures = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)
            cameraInfo.focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
            val fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            // Each AE target range becomes a two-element list, so [15, 30] is stored as listOf(15,
            // 30); the field is null if the key is absent.
            cameraInfo.fpsRanges = fpsRanges?.map(this::rangeToList)
            // Unknown capability codes use "OTHER_" with an underscore, so 99 becomes "OTHER_99",
            // unlike the space used for facing and hardware level.
            cameraInfo.capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)?.map { capabilitiesLabels.get(it) ?: ("OTHER_" + it) }
            cameraInfo.hardwareLevel = harwareLevelLabels.get(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) ?: ("OTHER " + characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL))
            // Below API 23, lensTranslation and depthIsExclusive stay null.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraInfo.lensTranslation = characteristics.get(CameraCharacteristics.LENS_POSE_TRANSLATION)
                cameraInfo.depthIsExclusive = characteristics.get(CameraCharacteristics.DEPTH_DEPTH_IS_EXCLUSIVE)
            }
            // physicalCameraIds is assigned only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cameraInfo.physicalCameraIds = characteristics.getPhysicalCameraIds()
            }
            // The !! throws NullPointerException when the map is missing, which ends cameraInfo
            // for this camera and, through allCamerasInfo, the whole collection.
            val configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            cameraInfo.streamConfiguration = streamConfiguration(configurationMap)
            return cameraInfo
        }

        /**
         * Flattens a Range into listOf(lower, upper), which Gson writes as a two-number array.
         */
        private fun rangeToList(it: Range<Int>) = listOf(it.lower, it.upper)
        
        /**
         * Produces one entry per (high-speed fps range, size) pair, so a range supported at three
         * sizes contributes three entries; ranges are walked in the order the map returns them.
         */
        private fun streamConfiguration(config: StreamConfigurationMap): StreamConfigurationInfo {
            val rangeSizes = mutableListOf<HighSpeedRangeSizeInfo>()
            for(range:Range<Int> in config.highSpeedVideoFpsRanges!!) {
                val rangeSizesP = config.getHighSpeedVideoSizesFor(range)!!
                for(size in rangeSizesP) {
                    // Each entry gets its own mutable list for the range, for example [120, 120]
                    // paired with a 1280x720 size.
                    val rangeSize = HighSpeedRangeSizeInfo(rangeToList(range).toMutableList(), size)
                    rangeSizes.add(rangeSize)
                }
            }
            return StreamConfigurationInfo(rangeSizes)
        }
    }
}

/**
 * Label maps are keyed by CameraCharacteristics Int constants; a lookup with an unmapped or null
 * key returns null, which cameraInfo replaces with an OTHER label.
 */
internal val cameraFacingLabels = mapOf(
    CameraCharacteristics.LENS_FACING_FRONT to "FRONT",
    CameraCharacteristics.LENS_FACING_BACK to "BACK",
    CameraCharacteristics.LENS_FACING_EXTERNAL to "EXTERNAL"
)
internal val harwareLevelLabels = mapOf(
    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED to "LIMITED",
    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL to "FULL",
    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY to "LEGACY",
    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 to "3",
    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL to "EXTERNAL"
)
/**
 * Declared var, so code elsewhere in the module can replace the capability labels that cameraInfo
 * uses.
 */
internal var capabilitiesLabels = mapOf(
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE to "BACKWARD_COMPATIBLE",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR to "MANUAL_SENSOR",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING to "MANUAL_POST_PROCESSING",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW to "RAW",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_PRIVATE_REPROCESSING to "PRIVATE_REPROCESSING",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_READ_SENSOR_SETTINGS to "READ_SENSOR_SETTINGS",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BURST_CAPTURE to "BURST_CAPTURE",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING to "YUV_REPROCESSING",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT to "DEPTH_OUTPUT",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO to "CONSTRAINED_HIGH_SPEED_VIDEO",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MOTION_TRACKING to "MOTION_TRACKING",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA to "LOGICAL_MULTI_CAMERA",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MONOCHROME to "MONOCHROME",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_SECURE_IMAGE_DATA to "SECURE_IMAGE_DATA",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_SYSTEM_CAMERA to "SYSTEM_CAMERA",
    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_OFFLINE_PROCESSING to "OFFLINE_PROCESSING"
)
