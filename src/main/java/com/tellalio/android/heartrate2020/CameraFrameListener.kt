package com.tellalio.android.heartrate2020

import java.nio.ByteBuffer

interface CameraFrameListener {
    fun onFrame(buffer: ByteBuffer, width: Int, height: Int, stride: Int, timestamp: Long)
    /**
     * Planes come separately with their own strides because YUV_420_888 rows may be padded and
     * chroma interleaved.
     */
    fun onFrameYUV(yBuffer: ByteBuffer, uBuffer: ByteBuffer, vBuffer: ByteBuffer, width: Int, height: Int, rowStride: Int, uvRowStride: Int, uvPixelStride: Int, timestamp: Long)
}
