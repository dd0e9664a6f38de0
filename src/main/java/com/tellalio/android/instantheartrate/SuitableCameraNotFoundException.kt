/*
 * Runtime exception raised when no camera ID can be picked, keeping the cause.
 */
package com.tellalio.android.instantheartrate

class SuitableCameraNotFoundException(error: Throwable) :
    RuntimeException("Suitable camera not found on the device.", error)
