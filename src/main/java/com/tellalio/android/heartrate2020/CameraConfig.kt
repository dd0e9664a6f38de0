/*
 * Holds the size, frame rates and auto-settings flag chosen for one camera id.
 */
package com.tellalio.android.heartrate2020

import android.util.Size

class CameraConfig(val cameraId: String) {
    var size: Size = Size(1280, 720)
    var highFps = 120
    var lowFps = 30
    var autoSettings = false
}
