package com.tellalio.android.heartrate2020

/**
 * Every camera of the device with the codecs it lists, as collected by CameraSystemInfoInterogator.
 */
class CameraSystemInfo {
    var cameras: List<CameraInfo> = emptyList()
    var codecInfo: List<CodecInfo> = emptyList()
}
