/*
 * Receives per-camera progress and one completion signal from camera discovery.
 */
package com.tellalio.android.heartrate2020

interface HeartRateCameraDiscoveryCallbacks {
    fun onProgress(cameraId: String, secondsRemaining: Double)
    fun onComplete()
}
