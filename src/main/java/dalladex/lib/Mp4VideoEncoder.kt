/*
 * Encodes raw frames into an H.264 track of an MP4 file. start must run first: it creates a
 * hardware or named software encoder, chooses a color format the encoder lists, converting from
 * the decoder's format if needed, and starts the codec. queueFrameToEncoder and flush hand frames
 * or the end-of-stream marker to feedInputBuffer, and both call drainEncoder, which moves encoded
 * packets into the muxer. The muxer track is added and started only when the encoder reports its
 * output format. With variableBitrate set, input timestamps are divided by ten times the playback
 * speed and output packets are restamped at a fixed interval.
 */
package dalladex.lib

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer
import java.util.Arrays

/**
 * Encodes raw frames to H.264 with [MediaCodec] and writes the encoded packets to an MP4 file
 * through [MediaMuxer].
 */
internal class Mp4VideoEncoder(
    context: Context,
    val bitrate: Int,
    val frameRate: Int,
    val variableBitrate: Boolean,
    val frameIntervalSeconds: Double,
    val playbackSpeed: Int,
    recordedObj: VideoGenerator.OutputPaths,
    val width:Int,
    val height:Int,
    val useSoftwareEncoder: Boolean
) : EventVideoGeneratorConsumer{
    /**
     * The same AVC type is used to create the encoder and to look up its color capabilities.
     */
    private val mimeType = MediaFormat.MIMETYPE_VIDEO_AVC
    private val softwareEncoderName = "OMX.google.h264.encoder"
    private val logTag = "Mp4Encoder"
    private val logger = LMLogger.getInstance(context)
    /**
     * Assigned in start; feedInputBuffer and drainEncoder dereference it, so neither may run
     * before start.
     */
    lateinit var encoder :MediaCodec
    private lateinit var inputBuffers : Array<ByteBuffer>
    private lateinit var outputBuffers : Array<ByteBuffer>
    private var started  = false
    /**
     * Raised in feedInputBuffer only for real frames, not for the end-of-stream marker.
     */
    private var framesQueuedToEncoder = 0
    private var packetsEncoded = 0
    /**
     * Counts frames dropped after queueFrameToEncoder ran out of retries.
     */
    private var queueFailures = 0
    /**
     * Stays -1 until drainEncoder sees INFO_OUTPUT_FORMAT_CHANGED and adds the track.
     */
    private var trackIndex = -1
    /**
     * Reused for every dequeueOutputBuffer call; drainEncoder may zero its size or overwrite its
     * timestamp before writing.
     */
    private val bufferInfo = MediaCodec.BufferInfo()
    /**
     * Created with the object, so the output file is opened at construction even if start never
     * runs.
     */
    private val muxer = MediaMuxer(recordedObj.outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    /**
     * Advanced by one frame interval per written packet when variableBitrate is set.
     */
    private var timeOffsetUs : Long = 0


    override fun didFinish(): Boolean {
        return false
    }

    override fun getFramesQueueToEncoder(): Int {
        return framesQueuedToEncoder
    }

    override fun getPacketsEncoded(): Int {
        return packetsEncoded
    }

    /**
     * Releases the encoder and finishes the MP4 file, if encoding was started.
     */
    override fun close() {
        // The encoder exists only once start has created it. A muxer that never received an output
        // format throws on stop; catching that still lets release run.
        if (::encoder.isInitialized) {
            CodecReleaser.release(encoder)
        }
        try {
            muxer.stop()
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
        try {
            muxer.release()
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Drains without really waiting, then queues end of stream, retrying up to ten more times 50
     * ms apart, and finally drains with a 100 ms timeout per dequeue so the last packets reach the
     * muxer.
     */
    override fun flush(buffer: ByteArray, bufferInfo: MediaCodec.BufferInfo) {
        drainEncoder(100)
        var queued2EncoderSuccess = feedInputBuffer(true, buffer, bufferInfo)
        var delayCount = 0
        while (!queued2EncoderSuccess && delayCount < 10) {
            delayCount ++
            Thread.sleep(50)
            queued2EncoderSuccess = feedInputBuffer(true, buffer, bufferInfo)
        }

        // When the end-of-stream marker was never queued, no final drain happens and nothing is
        // thrown.
        if (queued2EncoderSuccess) {
            try {
                // drainEncoder stops at the first status that is not a buffer or format change, so
                // a dequeue that times out after 100 ms ends this drain.
                drainEncoder(100000)
            } catch (ex:Exception) {
                logger.logError(logTag, "flush", "error in getting eos", 2, ex)
            }
        }
    }

    /**
     * Queues one frame; each retry first drains with a 100 ms wait so the codec can free an input
     * buffer.
     */
    override fun queueFrameToEncoder(buffer: ByteArray, bufferInfo:MediaCodec.BufferInfo) {
        drainEncoder(0)
        var queued2EncoderSuccess = feedInputBuffer(false, buffer, bufferInfo)
        var delayCount = 0
        while (!queued2EncoderSuccess && delayCount < 10) {
            delayCount ++
            drainEncoder(100000)
            queued2EncoderSuccess = feedInputBuffer(false, buffer, bufferInfo)
        }

        if (!queued2EncoderSuccess) {
            // The frame is skipped when the encoder does not accept it
            ++ queueFailures
        } else {
            // Picks up any output already produced, without blocking.
            drainEncoder(0)
        }
    }

    /**
     * Returns the color format the encoder was configured with; frames passed later must be laid
     * out in that format.
     */
    override fun start(inputFormat: MediaFormat): Int {
        if (!useSoftwareEncoder) {
            encoder = MediaCodec.createEncoderByType(mimeType)
        } else {
            encoder = MediaCodec.createByCodecName(softwareEncoderName)
        }
        val encoderFormat = MediaFormat.createVideoFormat(mimeType, width, height)
        encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        encoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        if (!variableBitrate)
            encoderFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)

        val deviceConfig = DeviceUtils.sink

        val deviceFormat = inputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT)
        var finalColorFormat = deviceFormat
        if (encoder != null) {
            val capabilities = encoder.codecInfo.getCapabilitiesForType(mimeType)
            val codecColors = capabilities.colorFormats
            var isColorSame = false
            // If the encoder lists the decoder's format, it is used unchanged.
            for (codecColor in codecColors) {
                if (codecColor == deviceFormat) {
                    isColorSame = true
                    break
                }
            }
            if (!isColorSame) {
                // Pick the first encoder format that can be converted from the decoder's format
                val supportedFormats = ImageFormatConverter.formatMap[deviceFormat]
                var matched = false
                for (codecColor in codecColors) {
                    if (supportedFormats!!.contains(codecColor)) {
                        matched = true
                        finalColorFormat = codecColor
                        break
                    }
                }
                // The encoder is created but not configured here; close still releases it because
                // the field is set.
                if (!matched) {
                    throw RuntimeException("Not supported color formats! Decoder color format: $deviceFormat " +
                            "encoder supported formats: ${Arrays.toString(codecColors)}")
                }
            }
        } else {
            finalColorFormat = 0
        }

        encoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, finalColorFormat)
        // Requests a key frame every 10 seconds, the unit of this key.
        encoderFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10)
        encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        encoder.start()

        inputBuffers = encoder.inputBuffers
        outputBuffers = encoder.outputBuffers
        this.started = true
        return finalColorFormat
    }


    /**
     * Returns false when no input buffer is free right now or queueing end of stream throws, which
     * lets callers retry.
     */
    fun feedInputBuffer(isEndOfStream:Boolean, data: ByteArray?, bufferInfo: MediaCodec.BufferInfo) : Boolean{
        val inIndex:Int = encoder.dequeueInputBuffer(0)
        if (inIndex < 0) {
            return false
        }
        // data must be non-null even for end of stream, where its bytes are not copied.
        data?: throw RuntimeException("No buffer from Decoder")
        val buffer = encoder.getInputBuffer(inIndex)
        buffer?:return false
        buffer.clear()
        if (!isEndOfStream) {
            // The input buffer must hold data.size bytes, otherwise put throws.
            buffer.put(data)
            ++ framesQueuedToEncoder
            var presentationTimeUs = bufferInfo.presentationTimeUs
            if (variableBitrate) {
                // With playbackSpeed 4 the divisor is 40, so a frame at 2,000,000 µs is queued at
                // 50,000 µs; speed 0 leaves the time unchanged.
                if (playbackSpeed != 0)
                    presentationTimeUs /= ((10 * playbackSpeed).toLong())
            }
            encoder.queueInputBuffer(inIndex, 0, data.size, presentationTimeUs, 0)
        }
        else
        {
            try {
                // End of stream is stamped 100 ms later, so 3,000,000 µs becomes 3,100,000 µs
                // before any speed division.
                var presentationTimeUs = bufferInfo.presentationTimeUs + (100 * 1000).toLong()
                if (variableBitrate) {
                    if (playbackSpeed != 0) {
                        presentationTimeUs /= ((10 * playbackSpeed).toLong())
                    }
                }
                encoder.queueInputBuffer(inIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            } catch (ex:Exception) {
                ex.printStackTrace()
                return false
            }
        }
        return true
    }

    @Throws(IllegalArgumentException::class)
    fun drainEncoder(timeOutUs: Long) {
        while (true) {
            val encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, timeOutUs)
            if (encoderStatus >= 0)
            {
                val encodedData = encoder.getOutputBuffer(encoderStatus)
                // Codec config data is not written as a sample; the muxer receives it through the
                // output format given to addTrack.
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0
                }
                if (encodedData != null && bufferInfo.size != 0) {
                    encodedData.position(bufferInfo.offset)
                    encodedData.limit(bufferInfo.offset + bufferInfo.size)
                    // Counts key frames and packets with no flags; other flagged packets are
                    // written but not counted.
                    if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || bufferInfo.flags == 0) {
                        ++ packetsEncoded
                    }
                    if (variableBitrate) {
                        // Packets are spaced at a fixed frame interval
                        timeOffsetUs += (frameIntervalSeconds * 1000000).toLong()
                        // With frameIntervalSeconds 0.5 the first packet is stamped 500,000 µs and
                        // each later one 500,000 µs after the previous.
                        bufferInfo.presentationTimeUs = timeOffsetUs
                    }
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
                }
                // Each output buffer must go back to the codec, otherwise it runs out of output
                // buffers and stops producing.
                encoder.releaseOutputBuffer(encoderStatus, false)
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                val newFormat = encoder.outputFormat
                // MediaCodec reports the format before the first encoded packet, so the track
                // exists and the muxer has started before any writeSampleData.
                trackIndex = muxer.addTrack(newFormat)
                muxer.start()
                // Keeps draining with the same timeout after the muxer starts; the outer loop ends
                // once that call returns.
                drainEncoder(timeOutUs)
                break
            } else {
                break
            }
        }
    }

}
