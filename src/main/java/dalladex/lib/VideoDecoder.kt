/*
 * Decodes recorded H.264 or HEVC video with MediaCodec, from a list of recorded files between
 * startTime and endTime. Each file pairs a sample index, read through CsvSampleReader, with a
 * stream file whose bytes are memory-mapped. findStartPoint must succeed before prepareForStart,
 * which opens the reader, maps the file and starts the codec. readDecodedFrame is then called
 * repeatedly: each call queues at most one sample and polls for one output. The fields
 * sampleIndex, byteOffset and currentFileIndex form a shared cursor across both files, and any
 * codec error restarts the decoder at the next leading parameter-set sample.
 */
package dalladex.lib

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.ArrayDeque
import java.util.concurrent.TimeoutException

/**
 * codecType 1 selects HEVC and any other value AVC; sizeMode 0 doubles the output width;
 * durationSec above 0 turns on key-frame skipping; maxHoldCount caps how far pendingLimit may
 * grow.
 */
class VideoDecoder(private val context: Context, private val recordedFileInfoArray: Array<RecordedFileInfo>, private val codecType: Int, private val sizeMode: Int, private val startTime: Long, private val endTime: Long, private val streamFileId: String?, private val maxHoldCount: Int, private val durationSec: Int, private val decoderCallback: DecoderCallback, private val useNamedCodec: Boolean) {

    /**
     * One BufferInfo object is reused for every dequeueOutputBuffer call, and frame.bufferInfo
     * points at it, so a returned frame's info is overwritten by the next call.
     */
    private lateinit var decodedBufferInfo: MediaCodec.BufferInfo
    private var decoder: MediaCodec? = null
    private var mappedByteBuffer: MappedByteBuffer? = null
    /**
     * The same DecodedFrame instance is filled and returned on every successful call.
     */
    private lateinit var frame: DecodedFrame
    private lateinit var seekState: MergePlan
    private var sampleReader: CsvSampleReader? = null
    private lateinit var inputBuffers: Array<ByteBuffer>
    /**
     * Becomes true once a leading parameter-set sample has been queued; after that, further
     * leading parameter-set samples are skipped.
     */
    private var inputDone: Boolean = false
    private lateinit var outputBuffers: Array<ByteBuffer>
    @JvmField var baseTimeUs: Long = 0
    /**
     * Set when no further file can be opened before endTime, or when sample timestamps run
     * backwards.
     */
    private var pastEnd: Boolean = false
    private var outputDone: Boolean = false
    private var keyFrameReached: Boolean = false

    private var currentFileIndex = 0
    private var noOutputCount = 0

    /**
     * queuedFrames minus decodedFrames is the number of slices still inside the codec, and it is
     * compared against pendingLimit.
     */
    @JvmField var queuedFrames = 0
    @JvmField var decodedFrames = 0

    @JvmField var sampleIndex = 0
    @JvmField var outputSampleIndex = 0
    /**
     * FIFO of the slice samples queued to the codec; it is polled once per output so that each
     * output can be paired with a sample.
     */
    private val queuedSamples = ArrayDeque<NalUnit>()

    private val logTag = "VideoDecoder"
    private val mimeType = if (codecType == 1) "video/hevc" else "video/avc"
    private val decoderName = if(codecType == 1) "OMX.google.hevc.decoder" else "OMX.google.h264.decoder";

    /**
     * Each of the three start fields stays at -1 until findStartPoint fills it, and any -1 makes
     * that method fail.
     */
    private var startFileIndex = -1

    private var startSampleIndex = -1

    private var byteOffset = -1
    private var startByteOffset = -1
    private var lastDtsMs = -1L
    private var lastPtsUs = -1L
    /**
     * Outputs whose presentation time is not later than this value are dropped.
     */
    private var lastOutputPtsUs = -1L

    private var cutoffTimeUs = -1L
    @JvmField var outputWidth = 1280
    @JvmField var outputHeight = 720
    /**
     * Starting cap on slices in flight; it grows toward maxHoldCount while the codec produces no
     * output.
     */
    @JvmField var pendingLimit = 4

    init {
        initResolution()
    }


    fun findStartPoint(): Boolean {
        seekState = MergePlan(recordedFileInfoArray, codecType)

        val streamFileId = streamFileId;
        if(streamFileId == null) {
            val videoSeekState = seekState;
            videoSeekState.ready = false;
            var fileIndex = 0;
            // Picks the last file whose startTS is at or before startTime. For example, with
            // starts 0, 100, 200 and startTime 150, the loop stops at 2 and steps back to 1; if
            // every file starts later, index 0 is used.
            while(fileIndex < videoSeekState.files.size && videoSeekState.files[fileIndex].startTS <= startTime) {
                fileIndex++
            }
            if(fileIndex > 0) {
                fileIndex--
            }
            var startSampleIndex = -1;
            var byteOffset = -1;
            var sampleIndex = 0;
            var found = false;
            var tryCount = 0;
            // Searches at most two files for a sample at or after startTime that has a preceding start sample
            while(!videoSeekState.ready && tryCount < 2 && fileIndex < videoSeekState.files.size) {
                // A fresh reader is opened for each candidate file, starting at sample 0.
                val reader = CsvSampleReader(videoSeekState.files[fileIndex].insFilePath, 0, videoSeekState.blockSize)
                var candidateSampleIndex = -1
                var candidateByteOffset = 0
                var startSampleByteOffset = 0
                try {
                while (true) {
                    val sample = reader.readSample(sampleIndex)
                    if (sample == null) {
                        found = false
                        break
                    }
                    // Remembers the latest leading parameter-set sample and the byte offset where
                    // its data begins, which is the offset before its own length is added.
                    if (sample.type.isLeadingParameterSet) {
                        candidateSampleIndex = sampleIndex
                        candidateByteOffset = startSampleByteOffset
                    }
                    // flagBits is used as the sample's byte length, so after this line the running
                    // total is the offset of the next sample.
                    startSampleByteOffset += sample.flagBits
                    // A sample beyond endTime ends the whole search, because ready also stops the
                    // outer loop.
                    if (sample.presentationTime > endTime) {

                        found = false
                        videoSeekState.ready = true
                        break
                    }
                    // A start is accepted only at a sample at or after startTime that has an
                    // earlier leading parameter set in the same file. For example, with a
                    // parameter set at time 0 and a slice at time 10, a startTime of 5 yields
                    // sample 0 at offset 0.
                    if (sample.presentationTime < startTime || candidateSampleIndex == -1) {
                        sampleIndex++
                        continue
                    }
                    found = true
                    startSampleIndex = candidateSampleIndex
                    byteOffset = candidateByteOffset
                    break
                }
                } finally {
                    reader.close()
                }
                if (found) {
                    break
                }
                // tryCount limits the scan to the chosen file and the one after it.
                tryCount++
                sampleIndex = 0
                fileIndex++
            }
            this.startFileIndex = if (found) fileIndex else -1
            this.byteOffset = byteOffset
            this.startSampleIndex = startSampleIndex
        } else {
            // With a streamFileId, decoding starts at the first sample and byte 0 of the file with
            // the matching fileId.
            val lastIndex = recordedFileInfoArray.size - 1;
            for(fileIndex in 0..lastIndex) {
                if(streamFileId == recordedFileInfoArray[fileIndex].fileId){
                    startFileIndex = fileIndex;
                    break;
                }
            }
            if(startFileIndex != -1){
                "findAndValidateStreamStartParams: streamFileId exists:" + streamFileId
                byteOffset = 0;
                startSampleIndex = 0;
            }
        }
        if (startFileIndex == -1 || byteOffset == -1 || startSampleIndex == -1) {
            LMLogger.getInstance(context).logNotice(logTag, "findAndValidateStreamStartParams", "Error Couldn't find start point: startTime = $startTime, endTime = $endTime")
            return false;
        }

        val fileId = recordedFileInfoArray[startFileIndex].fileId
        // Kept so that prepareForStart can reset byteOffset to it.
        startByteOffset = byteOffset
        return true;
    }

    /**
     * Requires a successful findStartPoint, since seekState and the start fields come from it;
     * every cursor and counter is reset here.
     */
    fun prepareForStart() {
        currentFileIndex = startFileIndex;
        val fileIndex = currentFileIndex;
        sampleIndex = 0;
        outputSampleIndex = 0;
        byteOffset = startByteOffset;
        inputDone = false;
        keyFrameReached = false;
        outputDone = false;
        pastEnd = false;
        // Zero baselines mean the first backward-timestamp check compares against 0.
        lastPtsUs = 0;
        lastDtsMs = 0;
        lastOutputPtsUs = -1;
        queuedFrames = 0;
        decodedFrames = 0;
        pendingLimit = 4;
        noOutputCount = 0;
        sampleReader = CsvSampleReader(recordedFileInfoArray[fileIndex].insFilePath, startSampleIndex, seekState.blockSize);
        decodedBufferInfo = MediaCodec.BufferInfo();
        mappedByteBuffer = mapStreamFile(recordedFileInfoArray[currentFileIndex]);
        createDecoder();
        frame = DecodedFrame();
        // nextSample does not advance the cursor, so this first sample is still the first one
        // queued; queued times are measured from its timestamp.
        baseTimeUs = nextSample()?.timestampUs ?: 0;
    }

    /**
     * Replaces the codec, which clears the in-flight counters and queuedSamples, then advances
     * past every sample until the next leading parameter set, so the new codec first receives
     * configuration data. If the samples run out, nextSample may set pastEnd.
     */
    private fun seekToConfigFrame() {
        CodecReleaser.release(decoder);
        createDecoder();
        var sampleData = nextSample();
        var sampleCount = 0;
        while(sampleData != null) {
            if(sampleData.type.isLeadingParameterSet) {
                break;
            }
            sampleCount++;
            advanceSample();
            sampleData = nextSample();
        }
        "moveToConfigFrame: moved $sampleCount"
    }

    private fun refreshBuffers() {
        //noinspection deprecation
        outputBuffers = decoder!!.outputBuffers;
        //noinspection deprecation
        inputBuffers = decoder!!.inputBuffers;
    }

    private fun initResolution() {
        // getResolutionDimensions returns width at index 0 and height at index 1; only the first
        // file's resolution is used.
        val resolutionDimensions = VideoResolutionUtil.getResolutionDimensions(recordedFileInfoArray[0].resolutionId);
        outputWidth = resolutionDimensions[0];
        outputHeight = resolutionDimensions[1];
        if(sizeMode == 0) {
            // For example, 1280 x 720 becomes 2560 x 720.
            outputWidth *= 2;
        }
    }

    fun release() {
        sampleReader?.let {
            try{
                it.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The reader is closed first; the codec and mapped buffer are dropped afterwards, and the
        // fields are nulled so they are not reused.
        CodecReleaser.release(decoder)
        mappedByteBuffer?.let {
            try {
                it.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mappedByteBuffer = null
        decoder = null
    }

    /**
     * Reads the sample at the cursor, then moves sampleIndex and byteOffset past it. This is the
     * only place the byteOffset field grows, so it stays at the start of the sample at
     * sampleIndex.
     */
    private fun advanceSample(): NalUnit? {
        val readSample = nextSample()
        if (readSample != null) {
            byteOffset += readSample.flagBits
            sampleIndex++
        }
        return readSample
    }

    /**
     * Returns the sample at the cursor without consuming it. When the current index is exhausted,
     * it moves to the next file only if that file exists and starts before endTime, resetting
     * byteOffset to 0 and remapping the stream data; otherwise it sets pastEnd and the re-read
     * returns whatever the exhausted reader gives.
     */
    private fun nextSample(): NalUnit? {
        var readSample = sampleReader?.readSample(sampleIndex)
        if (readSample == null) {
            if (currentFileIndex + 1 >= recordedFileInfoArray.size
                    || recordedFileInfoArray[currentFileIndex + 1].startTS >= endTime) {
                pastEnd = true
            } else {
                currentFileIndex++
                sampleReader?.open(recordedFileInfoArray[currentFileIndex].insFilePath)
                mappedByteBuffer?.clear()
                byteOffset = 0
                mappedByteBuffer = mapStreamFile(recordedFileInfoArray[currentFileIndex])

            }
            readSample = sampleReader?.readSample(sampleIndex)
        }
        return readSample
    }

    private fun mapStreamFile(fileInfo: RecordedFileInfo): MappedByteBuffer {
        val channel = RandomAccessFile(File(fileInfo.streamFilePath), "r").channel
        // The whole stream file is mapped read-only; under FileChannel.map, the mapping stays
        // valid after the channel is closed.
        val mappedByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
        channel.close()
        return mappedByteBuffer
    }

    /**
     * Performs one step: it queues at most one sample, then polls once for output. It returns the
     * shared frame when a new picture is ready, and the caller must later pass frame.outputIndex
     * to releaseOutput. Otherwise it returns null.
     */
    fun readDecodedFrame(): DecodedFrame? {
        var result: DecodedFrame? = null;

        // Input is skipped while too many slices are in flight; for example, with 10 queued, 6
        // decoded and a limit of 4, nothing is queued.
        if (!outputDone && queuedFrames - decodedFrames < pendingLimit) {
            // This waits 100 µs for an input buffer. A null decoder throws here and is treated
            // like a codec error, by resetting to a configuration frame.
            val inputBufIndex = try { decoder?.dequeueInputBuffer(100)!! } catch (e: Exception) {
                LMLogger.getInstance(context).logTagged(logTag,"${"queueFrameToDecoder: "+e.message}")
                seekToConfigFrame()
                -1
            }
            if (inputBufIndex >= 0) {
                val inputBuffer = try { decoder?.getInputBuffer(inputBufIndex)} catch (e: Exception) {
                    LMLogger.getInstance(context).logTagged(logTag,"${"getInputBufferForDecoderAtIndex : "+inputBufIndex +":"+ e.localizedMessage}")
                    null
                }
                if (inputBuffer == null) {
                    LMLogger.getInstance(context).logTagged(logTag,"${"queueFrameToDecoder: inputBuffer = "+inputBuffer }")
                    seekToConfigFrame()
                }else {
                    inputBuffer.clear()
                    var readSample = nextSample()

                    // Once inputDone is set, repeated leading parameter-set samples are consumed
                    // without being queued.
                    while (inputDone && readSample != null) {
                        if (!readSample.type.isLeadingParameterSet) {
                            break
                        }
                        advanceSample()
                        readSample = nextSample()
                    }
                    // In duration mode, after a key frame every sample up to cutoffTimeUs is
                    // skipped, then samples are skipped until a key frame, SPS, PPS, or, before
                    // inputDone, a leading parameter set appears.
                    if (durationSec > 0 && readSample != null) {
                        val isTimeNotEnd = !inputDone
                        if (keyFrameReached) {
                            while (readSample!!.presentationTime <= cutoffTimeUs) {
                                val isEndOfStream = isTimeNotEnd && readSample.type.isLeadingParameterSet
                                if (readSample.type.isSps || isEndOfStream) {
                                    break
                                }
                                advanceSample()
                                readSample = nextSample()
                                if(readSample == null) break;
                            }
                        }
                        while (readSample != null && !readSample.type.isKeyFrame
                                && !readSample.type.isSps) {
                            if (readSample.type.isPps
                                    || (isTimeNotEnd && readSample.type.isLeadingParameterSet)) {
                                break
                            }
                            advanceSample()
                            readSample = nextSample()
                        }
                    }
                    // Any timestamp earlier than the last queued sample's is treated as the end of
                    // the stream.
                    if (!pastEnd && readSample != null && (readSample.presentationTime < lastPtsUs || readSample.getTimestampMillis() < lastDtsMs)) {
                        pastEnd = true
                    }
                    // An empty buffer with the end-of-stream flag is queued, and outputDone stops
                    // all later input.
                    if (pastEnd || readSample == null || readSample.presentationTime > endTime) {
                        outputDone = true
                        try {
                            decoder?.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        } catch (e: Exception) {
                            LMLogger.getInstance(context).logTagged(logTag,"${"queueFrameToDecoder: end of stream: "+e.localizedMessage}")
                            e.printStackTrace()
                        }
                    } else {
                            // The copy runs through a duplicate, so the mapped buffer's own
                            // position and limit never change. It must happen before advanceSample
                            // moves byteOffset: with byteOffset 1000 and length 250, bytes 1000 to
                            // 1249 are copied.
                            val frameBuffer = mappedByteBuffer!!.duplicate()
                            frameBuffer.limit(byteOffset + readSample.flagBits)
                            frameBuffer.position(byteOffset)
                            inputBuffer.put(frameBuffer)
                            advanceSample()
                            var presentationTimeUs: Long
                            try {
                                // Slices get times relative to baseTimeUs, so a timestamp of
                                // 5,040,000 with a base of 5,000,000 gives 40,000; non-slice
                                // samples get 0.
                                presentationTimeUs = if (readSample.type.isSlice) readSample.timestampUs - baseTimeUs else 0L
                                    if (durationSec > 0) {
                                        if (readSample.type.isKeyFrame) {
                                            keyFrameReached = true
                                            // For example, a key frame at 5000 with durationSec 2
                                            // gives a cutoff of 5000 + 2000 - 200 = 6800.
                                            cutoffTimeUs = readSample.presentationTime + durationSec * 1000 - 200
                                        } else if (!readSample.type.isLeadingParameterSet) {
                                            if (readSample.type.isSps) {
                                            }

                                        }
                                    } else {
                                        presentationTimeUs = if (readSample.type.isSlice) readSample.timestampUs - baseTimeUs else 0
                                }

                                decoder?.queueInputBuffer(inputBufIndex, 0, readSample.flagBits, presentationTimeUs, readSample.type.frameKind)
                                // Only slices are counted and remembered, because only they
                                // produce pictures to pair with outputs.
                                if (readSample.type.isSlice) {
                                    queuedFrames++
                                    queuedSamples.add(readSample)
                                }
                                if (readSample.type.isLeadingParameterSet) {
                                    inputDone = true
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                LMLogger.getInstance(context).logTagged(logTag,"${"queueFrameToDecoder: "+e.localizedMessage}")
                                seekToConfigFrame()
                            } finally {
                                // Runs even when queueing failed, so the backward-timestamp check
                                // still uses this sample.
                                lastPtsUs = readSample!!.presentationTime
                                lastDtsMs = readSample.getTimestampMillis()
                            }
                    }
                }
            }

        }
        // Polls for decoded output with a 1000 µs timeout.
        val outputBufIndex = decoder!!.dequeueOutputBuffer(decodedBufferInfo, 1000)
        when {

            outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                noOutputCount++
                if (noOutputCount > 20) {
                    if (pendingLimit < maxHoldCount) {
                        pendingLimit++
                    } else {
                        val msInSec: Long = 10
                        Thread.sleep(msInSec)
                        if (noOutputCount > (200000L / msInSec)) {
                            decoderCallback.onTimeOut()
                        }
                    }
                }
            }
            outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                // Refreshes the cached arrays, as is required after INFO_OUTPUT_BUFFERS_CHANGED.
                refreshBuffers();
            }
            // Callers can read the new format through getOutputFormat.
            outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> decoderCallback.onOutputFormatChanged()
            outputBufIndex < 0 -> "dequeueAndFormatFrameFromDecoder: unknown id from dequeueOutputBuffer - $outputBufIndex"
            else -> if (decodedBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                // The end-of-stream output is reported and its buffer returned at once.
                decoderCallback.onStreamEnd();
                decoder?.releaseOutputBuffer(outputBufIndex, false);
            }else {
                // Zero-length outputs carry no picture and are released without being returned.
                if (decodedBufferInfo.size == 0) {
                    try {
                        decoder?.releaseOutputBuffer(outputBufIndex, false);
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace();
                        seekToConfigFrame();
                    }
                }else {
                    // An output that is not newer than the last returned one is dropped, and one
                    // queued sample is discarded with it so the pairing stays in step.
                    if (lastOutputPtsUs >= decodedBufferInfo.presentationTimeUs) {
                        queuedSamples.poll();
                        decoder?.releaseOutputBuffer(outputBufIndex, false);
                    } else {
                        // noOutputCount is reset only here, when a new picture is about to be
                        // returned.
                        noOutputCount=0;
                        val outputBuffer = try { decoder?.getOutputBuffer(outputBufIndex) } catch (e: Exception) {
                            LMLogger.getInstance(context).logTagged(logTag,"${"getOutputBufferForDecoderAtIndex : "+outputBufIndex +":"+ e.localizedMessage}")
                            null
                        }
                        if (null != outputBuffer) {
                            decodedFrames++
                            lastOutputPtsUs = decodedBufferInfo.presentationTimeUs;
                            frame.outputIndex = outputBufIndex;
                            frame.bufferInfo = decodedBufferInfo;
                            frame.buffer = outputBuffer;
                            // Pairs each output with the oldest frame sample queued to this codec,
                            // by order, not by timestamp. A null sample means none is left.
                            frame.sample = queuedSamples.poll();
                            result = frame;

                        } else {
                            // Without a readable buffer, the index is released and the codec is
                            // restarted at a configuration frame.
                            try{
                                decoder?.releaseOutputBuffer(outputBufIndex, false);
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace();
                                seekToConfigFrame();
                            }
                            seekToConfigFrame();
                        }
                    }
                }

            }
        }
        // The frame returned is the shared instance, which is overwritten on the next successful
        // call.
        return  if (result != null) frame else null
    }

    fun releaseOutput(outputBufferIndex: Int) {
        // The buffer is returned without rendering, since the codec is configured without a
        // surface.
        decoder?.releaseOutputBuffer(outputBufferIndex, false)
    }

    /**
     * Builds the codec by MIME type or by the fixed software decoder name. With no surface
     * attached, output arrives in byte buffers. The counters and queuedSamples are cleared because
     * a new codec holds nothing in flight.
     */
    private fun createDecoder() {
        decoder = if(!useNamedCodec){
            MediaCodec.createDecoderByType(mimeType)
        } else {
            MediaCodec.createByCodecName(decoderName)
        }
        "createDecoder: using decoder ${decoder!!.name}"

        decoder!!.configure(MediaFormat.createVideoFormat(mimeType, outputWidth, outputHeight), null, null, 0)
        decoder!!.start()
        refreshBuffers()
        queuedFrames = 0
        decodedFrames = 0
        queuedSamples.clear()
    }

    /**
     * Needs a live decoder, so it must come after prepareForStart and before release.
     */
    fun getOutputFormat(): MediaFormat {
        return decoder!!.outputFormat
    }

    abstract class BaseFrame {

    }

    /**
     * Holds the codec output index, its BufferInfo, its data buffer and the paired sample, which
     * is null if no queued sample was left.
     */
    class DecodedFrame : BaseFrame() {
        lateinit var bufferInfo: MediaCodec.BufferInfo
        lateinit var buffer: ByteBuffer
        @JvmField var outputIndex = -1;
        @JvmField var sample: NalUnit ?= null;
    }

    interface DecoderCallback {
        /**
         * A TimeoutException thrown from onTimeOut propagates out of readDecodedFrame.
         */
        @Throws(TimeoutException::class)
        fun onTimeOut()
        fun onOutputFormatChanged()
        fun onStreamEnd()
    }
}
