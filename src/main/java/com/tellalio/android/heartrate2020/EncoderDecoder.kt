/*
 * Encodes frames drawn into a persistent input surface to AVC, then at once decodes that stream
 * back into raw buffers handed to a frame listener. The constructor picks and starts an encoder,
 * creates a decoder, and starts a thread running encoderOutputProcess, which passes each encoder
 * output buffer to feedDecoder. The codec-config buffer configures and starts the decoder and
 * starts a second thread running decodeOutputProcess; every later buffer is copied into decoder
 * input. Both threads share codec, decoder and frameListener, and the decoder must be started by
 * the config buffer before any frame data reaches it.
 */
package com.tellalio.android.heartrate2020

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.Log
import android.util.Size
import android.view.Surface
import com.tellalio.android.heartrate2020.utils.FPSTracker
import java.nio.ByteBuffer

class EncoderDecoder(
    val imageSurface: Surface?,
    val fps: Int,
    val size: Size
) {

    private val TAG = "EncoderDecoder"

    /**
     * Ticked once per encoder output buffer and once per decoded frame.
     */
    private val fpsEncoderOutput = FPSTracker("Encoder Output")
    private val fpsDecoderOutput = FPSTracker("Decoder Output")

    /**
     * Encoder input surface, created before any encoder; whatever is drawn into it is encoded once
     * the encoder has started.
     */
    public var surface : Surface? = MediaCodec.createPersistentInputSurface()
    public var codec    : MediaCodec? = null
    public var decoder  : MediaCodec? = null

    /**
     * Called on the decoder output thread, not the main thread.
     */
    public var frameListener : CameraFrameListener? = null

    init {
        val format =
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.width, size.height)
        format.setInteger(MediaFormat.KEY_BIT_RATE, 1_000_000_000)
        format.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps)
        // An I-frame interval of 0 asks for every frame to be a key frame.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0)

        val mcl = MediaCodecList(MediaCodecList.ALL_CODECS)

        mcl.findEncoderForFormat(format)

        // First codec whose name matches an AVC encoder and can be configured wins
        for (i in 0..MediaCodecList.getCodecCount() - 1) {
            val info = MediaCodecList.getCodecInfoAt(i)
            println("Info $info")
            for (s in info.supportedTypes)
                println("Info ${info.name} $s")
            // Candidates are chosen by name substring alone; a name needs both "enc" and "avc" to
            // be tried.
            if (!info.name.contains("enc")) continue
            if (!info.name.contains("avc")) continue
            try {
                codec = MediaCodec.createByCodecName(info.name)
                codec!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                codec!!.setInputSurface(surface!!)
                codec!!.start()
                break
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                codec?.release()
                codec = null
            }
        }

        // The decoder is only created here; configuring and starting wait for the encoder's
        // codec-config data in feedDecoder.
        for (i in 0..MediaCodecList.getCodecCount() - 1) {
            val info = MediaCodecList.getCodecInfoAt(i)
            println("Info $info")
            for (s in info.supportedTypes)
                println("Info ${info.name} $s")
            if (!info.name.contains("dec")) continue
            if (!info.name.contains("avc")) continue
            try {
                decoder = MediaCodec.createByCodecName(info.name)
                break
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // Draining runs on its own thread because each dequeueOutputBuffer call blocks for up to
        // 10 s (10_000_000 µs).
        Thread {
            encoderOutputProcess()
        }.start()

    }

    /**
     * Loops forever, passing each encoded buffer to feedDecoder and then releasing it; negative
     * ids are status codes, and only a format change among them is logged.
     */
    public fun encoderOutputProcess() {
        while (true) {
            val decoderResult = MediaCodec.BufferInfo()
            val outputBufferId = codec!!.dequeueOutputBuffer(decoderResult, 10000000)
            if (outputBufferId >= 0) {
                fpsEncoderOutput.newFrame()
                val outputBuffer = codec!!.getOutputBuffer(outputBufferId)
                // Narrowing position and limit to the payload makes put and csd-0 see exactly
                // those bytes, e.g. offset 0 and size 1200 gives 1200 bytes.
                outputBuffer!!.position(decoderResult.offset)
                outputBuffer.limit(decoderResult.offset + decoderResult.size)
                feedDecoder(outputBuffer, decoderResult)
                // Released only after feedDecoder returns; false because the encoder has no output
                // surface to render to.
                codec!!.releaseOutputBuffer(outputBufferId, false)
            }
            when (outputBufferId) {
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    val format = codec!!.outputFormat
                    println("format $format")
                }
            }
        }
    }


    private fun feedDecoder(buffer: ByteBuffer, encoderResult: MediaCodec.BufferInfo) {
        // Config buffers never reach decoder input; every other buffer, including one flagged end
        // of stream, is queued with the encoder's size, timestamp and flags.
        if (encoderResult.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
            // Codec config data from the encoder is used to configure and start the decoder
            val format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                size.width,
                size.height
            )
            format.setByteBuffer("csd-0", buffer)

            // With a null surface, decoded frames come back as ByteBuffers for the listener.
            decoder!!.configure(format, null, null, 0)
            decoder!!.start()
            // The output thread starts only after start(), so it never polls a decoder that has
            // not started.
            Thread {
                decodeOutputProcess()
            }.start()
        } else {
            // A timeout of -1 blocks until an input slot is free.
            val decoderInputBufferId = decoder!!.dequeueInputBuffer(-1L)
            if (decoderInputBufferId >= 0) {
                val inputBuffer = decoder!!.getInputBuffer(decoderInputBufferId)!!
                // clear resets position to 0 so the payload starts at index 0, matching the offset
                // of 0 passed to queueInputBuffer.
                inputBuffer.clear()
                inputBuffer.put(buffer)
                decoder!!.queueInputBuffer(
                    decoderInputBufferId,
                    0,
                    encoderResult.size,
                    encoderResult.presentationTimeUs,
                    encoderResult.flags
                )

                if ((encoderResult.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    println("feedDecoder encoderDone $decoderInputBufferId")
                }
            } else {
                println("feedDecoder dequeueInputBuffer $decoderInputBufferId")
            }
        }
    }

    /**
     * Polls every 10 ms until a buffer flagged end of stream is dequeued; status codes are
     * skipped, and a format change refreshes the width, height and stride used for later frames.
     */
    private fun decodeOutputProcess() {
        val decoderResult = MediaCodec.BufferInfo()
        var outputFormat = decoder!!.outputFormat
        do {
            val outputBufferId = decoder!!.dequeueOutputBuffer(decoderResult, 10000)
            when (outputBufferId) {
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED")
                    val outputBuffers: Array<ByteBuffer> = decoder!!.outputBuffers
                }
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                }
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    outputFormat = decoder!!.outputFormat
                    Log.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED format : ${decoder!!.outputFormat}")
                }

                else -> {
                    fpsDecoderOutput.newFrame()
                    val buffer = decoder!!.getOutputBuffer(outputBufferId)!!
                    // The timestamp goes from microseconds to milliseconds, e.g. 33_366 µs becomes
                    // 33.
                    frameListener?.onFrame(
                        buffer,
                        outputFormat.getInteger("width"),
                        outputFormat.getInteger("height"),
                        outputFormat.getInteger("stride"),
                        decoderResult.presentationTimeUs / 1000
                    )

                    // The buffer goes back to the decoder right after onFrame, so the listener
                    // must not keep it.
                    decoder!!.releaseOutputBuffer(outputBufferId, true)
                }

            }
        } while ((decoderResult.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
        Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM")

    }

    fun stop() {
    }


}
