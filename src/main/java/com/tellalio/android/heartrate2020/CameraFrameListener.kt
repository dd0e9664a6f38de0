package com.tellalio.android.heartrate2020

import android.media.Image
import java.nio.ByteBuffer

interface CameraFrameListener {
    fun onFrame(buffer: ByteBuffer, width: Int, height: Int, stride: Int, timestamp: Long)
    /**
     * Planes come separately with their own strides because YUV_420_888 rows may be padded and
     * chroma interleaved.
     */
    fun onFrameYUV(yBuffer: ByteBuffer, uBuffer: ByteBuffer, vBuffer: ByteBuffer, width: Int, height: Int, rowStride: Int, uvRowStride: Int, uvPixelStride: Int, timestamp: Long)

    /**
     * A YUV_420_888 camera image: its planes go to [onFrameYUV] (timestamp in milliseconds, as the
     * native side reads it), then the image is closed.
     */
    fun onFrameAvailable(image: Image) {
        val (y, u, v) = image.planes
        onFrameYUV(y.buffer, u.buffer, v.buffer, image.width, image.height, y.rowStride, u.rowStride, u.pixelStride, image.timestamp / 1_000_000)
        image.close()
    }
}
