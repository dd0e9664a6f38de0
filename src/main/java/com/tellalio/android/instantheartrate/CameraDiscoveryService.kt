/*
 * Declares how a back camera's ID is found, delivered as a Single.
 */
package com.tellalio.android.instantheartrate

import io.reactivex.Single

interface CameraDiscoveryService {
    fun pickBackCameraId(): Single<String>
}
