/*
 * Describes one camera by id. Only cameraId takes part in equality. The lateinit fields must be
 * assigned before they are read.
 */
package com.tellalio.android.heartrate2020

data class CameraInfo(
    val cameraId: String,
) {
    lateinit var streamConfiguration: StreamConfigurationInfo
    lateinit var facing: String
    lateinit var physicalCameraIds: Set<String>
    lateinit var hardwareLevel: String
    var capabilities: List<String>? = null
    var apertures: FloatArray? = null
    var focalLengths: FloatArray? = null
    var fpsRanges: List<List<Int>>? = null

    var depthIsExclusive: Boolean? = null
    var lensTranslation: FloatArray? = null
}
