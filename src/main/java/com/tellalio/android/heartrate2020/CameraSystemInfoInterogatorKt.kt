/*
 * Holds the lookup tables that cameraInfo uses to turn integer camera characteristics into
 * readable labels. The JvmName sets the name of the class that holds these top-level values for
 * Java callers. A lookup returns null for any key not listed, and cameraInfo then builds its
 * "OTHER" text.
 */
@file:JvmName("CameraSystemInfoInterogatorKt")

package com.tellalio.android.heartrate2020

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata

/**
 * Labels for the LENS_FACING values; any other value falls back in cameraInfo.
 */
val cameraFacingLabels = mapOf(
        CameraCharacteristics.LENS_FACING_FRONT to "FRONT",
        CameraCharacteristics.LENS_FACING_BACK to "BACK",
        CameraCharacteristics.LENS_FACING_EXTERNAL to "EXTERNAL"
)

/**
 * Keys are INFO_SUPPORTED_HARDWARE_LEVEL integers; the literal key 3 is labelled just "3".
 */
val harwareLevelLabels = mapOf(
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED to "LIMITED",
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL to "FULL",
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY to "LEGACY",
        3 to "3",
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL to "EXTERNAL"
)

/**
 * Each capability constant in REQUEST_AVAILABLE_CAPABILITIES is mapped to its name, and cameraInfo
 * maps every entry of a camera's list through this table.
 */
var capabilitiesLabels = mapOf(
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE to "BACKWARD_COMPATIBLE",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR to "MANUAL_SENSOR",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING to "MANUAL_POST_PROCESSING",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW to "RAW",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_PRIVATE_REPROCESSING to "PRIVATE_REPROCESSING",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_READ_SENSOR_SETTINGS to "READ_SENSOR_SETTINGS",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BURST_CAPTURE to "BURST_CAPTURE",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING to "YUV_REPROCESSING",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT to "DEPTH_OUTPUT",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO to "CONSTRAINED_HIGH_SPEED_VIDEO",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MOTION_TRACKING to "MOTION_TRACKING",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA to "LOGICAL_MULTI_CAMERA",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MONOCHROME to "MONOCHROME",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_SECURE_IMAGE_DATA to "SECURE_IMAGE_DATA",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_SYSTEM_CAMERA to "SYSTEM_CAMERA",
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_OFFLINE_PROCESSING to "OFFLINE_PROCESSING"
)
