/*
 * Wraps a native library: the library loads once per class, each new instance passes the absolute
 * path of a freshly created temporary file to initSystem, and later calls forward frames, motion
 * samples, session control, metadata and callbacks to external functions. Kotlin wrappers only
 * adapt arguments, copying ByteBuffers into byte arrays or turning JSON into a string first.
 */
package com.tellalio.android.heartrate2020

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.nio.Buffer
import java.nio.ByteBuffer

class HeartRateNative {

	private companion object {
		init {
			// Runs in the companion's initializer, which runs when the class is initialized, so
			// the library is loaded before any instance's init block calls initSystem.
			System.loadLibrary("accelerated")
		}
	}

	init {
		// Each construction creates a new empty temporary file in the default temporary directory.
		val tempFolder = createTempFile().absolutePath
		initSystem(tempFolder)
	}

	external fun initSystem(tempFolder: String)

	/**
	 * Copies bytes from index 0 up to limit, whatever the current position; for example, with
	 * limit 100 and position 40, all 100 bytes are copied.
	 */
	internal fun ByteBuffer.toByteArray(): ByteArray {
		val byteArray = ByteArray(this.limit())
		// Working on a duplicate leaves the caller's position unchanged, and calling position
		// through Buffer avoids depending on ByteBuffer's covariant override.
		val duplicate = duplicate()
		(duplicate as Buffer).position(0)
		duplicate.get(byteArray)
		return byteArray
	}

	fun ingestFrame(buffer: ByteBuffer, width: Int, height: Int, stride: Int, timestamp: Long) : Int {
		return ingestFrameNative(buffer.toByteArray(), width, height, stride, timestamp)
	}

	fun ingestFrameYUV(yBuffer: ByteBuffer, uBuffer: ByteBuffer, vBuffer: ByteBuffer, width: Int, height: Int, stride: Int, uvRowStride: Int, uvPixelStride: Int, timestamp: Long) : Int {
		// Each of the three planes is copied separately before the single native call.
		return ingestFrameNativeYUV(yBuffer.toByteArray(), uBuffer.toByteArray(), vBuffer.toByteArray(), width, height, stride, uvRowStride, uvPixelStride, timestamp)
	}

	external fun ingestFrameNative(buffer: ByteArray, width: Int, height: Int, stride: Int, timestamp: Long) : Int
	external fun ingestFrameNativeYUV(yBuffer: ByteArray, uBuffer: ByteArray, vBuffer: ByteArray, width: Int, height: Int, stride: Int, uvRowStride: Int, uvPixelStride: Int, timestamp: Long) : Int

	external fun startSession(autostop: Double)
	external fun stopSession(explicit: Boolean)
	external fun reset()

	fun signalContainerMetadataUpdate(json: JsonElement) {
		// Gson renders the element as a JSON string for the native side.
		signalContainerMetadataUpdateNative(Gson().toJson(json))
	}

	external fun signalContainerMetadataUpdateNative(json: String)

	external fun signalContainerMetadataSetString(key: String, value: String)

	external fun signalContainerData(): ByteArray

	external fun registerCallback(callback: SessionEventCallback)
	external fun unregisterCallback(callback: SessionEventCallback)
	external fun ingestMotion(accelerometer: FloatArray, gyroscope: FloatArray, timestamp: Long)

	external fun process(): SignalProcessorState

	external fun chartSignal(length: Int, channel: Int): DoubleArray

    external fun signalContainerAppendFingerSimulation(fingerOn: Boolean)

	external fun fetchSessionEvents(): List<SessionEvent>
}
