/*
 * Holds one camera's characteristics as filled in by CameraSystemInfoInterogator; lateinit fields
 * must be assigned before being read, and nullable ones stay null when a value is unavailable.
 */
package com.tellalio.android.argus.heartrate2020

internal data class CameraInfo(val cameraId: String) {
    lateinit var facing: String
    lateinit var streamConfiguration: StreamConfigurationInfo
    var fpsRanges: List<List<Int>>? = null
    var capabilities: List<String>? = null
    lateinit var hardwareLevel: String
    var apertures: FloatArray? = null
    var focalLengths: FloatArray? = null
    var lensTranslation: FloatArray? = null
    var depthIsExclusive: Boolean? = null
    lateinit var physicalCameraIds: Set<String>
}
