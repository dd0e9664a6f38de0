/*
 * Collects a device's camera and media codec capabilities into one CameraSystemInfo and turns it
 * into JSON. allCamerasInfo drives the work: it calls cameraInfo once per camera id, then
 * allCodecInfo once, and stores both lists on the result. cameraInfo turns integer characteristics
 * into text through the label maps, and streamConfiguration lists the high-speed video modes.
 * Either serialize method can then be applied to the result. Both use a Gson that handles Size
 * values with SizeSerializer.
 */
package com.tellalio.android.heartrate2020

import android.hardware.camera2.CameraAccessException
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

class CameraSystemInfoInterogator {
    companion object {
        fun serializeToString(info : CameraSystemInfo) : String {
            // The Gson is rebuilt on every call; pretty printing only changes the layout of this
            // string.
            val gson = GsonBuilder().setPrettyPrinting().registerTypeAdapter(Size::class.java, SizeSerializer()).create()
            return gson.toJson(info)
        }

        fun serializeToJsonObject(info : CameraSystemInfo) : JsonObject {
            val gson = GsonBuilder().setPrettyPrinting().registerTypeAdapter(Size::class.java, SizeSerializer()).create()
            val jsonTree = gson.toJsonTree(info)
            // Gson turns a non-null object into a JsonObject tree, so the cast holds for any
            // CameraSystemInfo passed in.
            return jsonTree as JsonObject
        }

        fun allCodecInfo() : List<CodecInfo> {
            // ALL_CODECS includes every codec the device lists, not only the regular ones.
            val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)
            val codecInfos = codecList.getCodecInfos()
            val result = codecInfos.map { c ->
                getCodecInfo(c)
            }
            return result
        }

        fun getCodecInfo(codecInfo : MediaCodecInfo) : CodecInfo {
            var result = CodecInfo()
            result.name = codecInfo.name
            result.supportedTypes = codecInfo.supportedTypes
            result.isEncoder = codecInfo.isEncoder
            // Below API Q the flag keeps CodecInfo's default of false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result.isVendor = codecInfo.isVendor
            }
            return result
        }

        @Throws(CameraAccessException::class)
        fun allCamerasInfo(cameraManager: CameraManager) : CameraSystemInfo {
            // A CameraAccessException from any single camera aborts the whole call, so no partial
            // result is returned.
            var result : CameraSystemInfo = CameraSystemInfo()
            val cameraList = cameraManager.cameraIdList
            val camerasInfo = cameraList.map { cameraId ->
                cameraInfo(cameraManager, cameraId)
            }
            result.cameras = camerasInfo
            result.codecInfo = allCodecInfo()
            return result
        }

        @Throws(CameraAccessException::class)
        fun cameraInfo(cameraManager: CameraManager, cameraId: String) : CameraInfo {
            var result = CameraInfo(cameraId)
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            val facing = characteristics[CameraCharacteristics.LENS_FACING]
            // The lookup is by the raw integer, so an unlisted value such as 5 gives "OTHER 5",
            // and a missing key gives "OTHER null".
            result.facing = cameraFacingLabels[facing] ?: "OTHER ${facing}"
            result.apertures = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)
            result.focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
            // Each fps range is flattened to [lower, upper], so Range(15, 30) becomes [15, 30]; if
            // the key is absent, the field stays null.
            result.fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)?.map { r ->
                rangeToList(r)
            }
            result.capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)?.map { c ->
                capabilitiesLabels[c] ?: "OTHER_${c}"
            }
            val hardwareLevel = characteristics[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]
            result.hardwareLevel = harwareLevelLabels[hardwareLevel] ?: "OTHER ${hardwareLevel}"

            // Below these API levels, the fields keep their defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result.lensTranslation = characteristics[CameraCharacteristics.LENS_POSE_TRANSLATION]
                result.depthIsExclusive = characteristics[CameraCharacteristics.DEPTH_DEPTH_IS_EXCLUSIVE]
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                result.physicalCameraIds = characteristics.physicalCameraIds
            }

            // The stream map must be present: the !! throws NullPointerException for a camera that
            // does not report one.
            val streamMap = characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]!!
            result.streamConfiguration = streamConfiguration(streamMap)
            return result
        }

        private fun rangeToList(range: Range<Int>): List<Int> = listOf(range.lower, range.upper)

        private fun streamConfiguration(config: StreamConfigurationMap) : StreamConfigurationInfo {
            // Every fps range is paired with each size allowed at that range: for example, two
            // sizes at [120, 120] plus one at [240, 240] give three entries.
            val highSpeedInfo = config.highSpeedVideoFpsRanges.flatMap { range ->
                config.getHighSpeedVideoSizesFor(range).map { size ->
                    HighSpeedRangeSizeInfo(rangeToList(range), size)
                }
            }

            return StreamConfigurationInfo(highSpeedInfo);
        }
    }


}
