/*
 * Takes decoder output through onOutputBufferAvailable and keeps at most one frame per 100 ms
 * timestamp bucket. Each kept frame goes into an empty buffer taken from framePool and is
 * converted by copyFrameData, following the color format, stride and slice height that
 * onOutputFormatChanged stores in frameLayout. Frames are dropped while frameLayout or framePool
 * is null. A converted frame is deep-copied to frameMessage when awaitingFrame is set, then passed
 * to the VideoAnalysisListener, which also reports status and runs a calibration capture.
 * initPipeline builds the single stage that handle forwards to.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Message;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

/**
 * Decodes a video stream, converts each decoded frame to NV21 and passes it on to the frame listener.
 */
public class VideoDecoderPipeline extends BaseContextComponent implements EncoderCallback {


    /*
    Local State
     */
    public SensorPacketBuffer videoDecoder;
    /**
     * Holds the destination size (rowBytes, rowCount) and the source layout written by
     * onOutputFormatChanged; while it is null, both output callbacks return early.
     */
    public DecoderOutputLayout frameLayout;

    public @Nullable
    EventSink dataRecorder;

    /**
     * Time of the last accepted frame, in 100 ms units rather than milliseconds.
     */
    public long lastFrameTime;
    public List<TripRange> pipelineStages = new ArrayList<>();

    /**
     * A singly linked free list with first as the head; second is cleared when the node taken is
     * the one it points to.
     */
    public Slot<NetworkTask> framePool;
    public SensorListener timeSource;
    public LocationAdjuster sourceFactory;

    /**
     * Acts both as the lock for handing off a frame and as its carrier: its obj receives the
     * copied frame.
     */
    public final Message frameMessage = new Message();
    /**
     * Volatile, so a request flag set on another thread is seen by the decoder thread without
     * locking.
     */
    public volatile boolean awaitingFrame = false;
    public final Semaphore decodeSemaphore = new Semaphore(1);

    public Marker2 frameListener;

    /**
     * Counts every output buffer, dropped ones included, while frameNum counts only frames copied
     * into a pool buffer.
     */
    public int frameCount = 0;
    public int frameNum = 0;

    public VideoDecoderPipeline(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * The latest external GPS fix (TripCameraBase.applyExternalGPS); key frames are tagged with it.
     */
    public final LMLocation externalLocation = new LMLocation();

    /**
     * Overwrites the given location with the latest external fix and returns the same object; the
     * copy is consistent against writers that also lock externalLocation.
     */
    private LMLocation adjustLocation(LMLocation input) {
        synchronized (externalLocation) {
            input.copyFrom(externalLocation);
        }
        return input;
    }

    /**
     * timeSource and dataRecorder are captured here, so set them first; repeat calls keep the
     * existing decoder and add no second stage.
     */
    public void initPipeline() {

        // By default, adjusting a location means copying the external fix into it.
        if (sourceFactory == null)
            sourceFactory = this::adjustLocation;

        if (videoDecoder == null) {
            videoDecoder = new SensorPacketBuffer(context, 1700000, sourceFactory,
                    false, timeSource, dataRecorder, 0,
                    21250, 12);
            pipelineStages.add(new TripRange(videoDecoder, 12, 0));
        }
    }

    @Override
    public void start() {
        DeviceUtils.getWallClockMillis();
        Objects.requireNonNull(dataRecorder);
        throw null;
    }

    @Override
    public void handle(EventSink ec) {
        // Forwards to the stages in insertion order; before initPipeline the list is empty and
        // this does nothing.
        for (TripRange stage : pipelineStages) {
            stage.owner.handle(ec);
        }
    }

    /*
    Video Data : Grab an empty frame from the pool and fill it up with the decoded data
     */
    @Override
    public void onOutputBufferAvailable(final ByteBuffer buffer,
                                        MediaCodec.BufferInfo bufferInfo, NalUnit metadata) {

        if (frameLayout == null || framePool == null)
            return;

        frameCount++;
        long curDelta;
        long timestamp;

        // Calculate the difference between this timestamp and last 
        timestamp = metadata.getTimestampMillis() / 100;
        // Example: with lastFrameTime 12 (1200 to 1299 ms), a frame at 1250 ms gives 12 and delta
        // 0, so it is dropped; a frame at 1310 ms gives 13 and is kept.
        curDelta = timestamp - lastFrameTime;
        // A timestamp that goes backwards resets the reference to the earlier time and also drops
        // this frame.
        if (curDelta < 0) {
            lastFrameTime = timestamp;
            curDelta = 0;
        }
        if (curDelta == 0)
            return;

        // Set the current timestamp to compare in the next frame
        lastFrameTime = timestamp;

        // Get an empty frame to copy the decoder buffer
        Slot<NetworkTask> pool = framePool;
        FrameBuffer task;
        // Pops the head under the pool lock; taken buffers are not returned to the pool here.
        synchronized (pool) {
            task = pool.first;
            if (task != null) {
                pool.first = task.next;
                task.next = null;
            } else {
                task = null;
            }
            // If the pool was empty, both are null and this only clears second again.
            if (task == pool.second) {
                pool.second = null;
            }
        }
        // With no free buffer, the frame still goes through dispatchFrame, but copyFrameData
        // returns at once, so the frame is lost and frameNum does not change.
        if (task == null)
            dispatchFrame(this, metadata, buffer,null);

        else {
            synchronized (task) {
                // The same monitor is entered twice; Java monitors are reentrant, so this does not
                // block.
                synchronized (task) {
                    task.frameIndex++;
                    task.released = false;
                    task.length = 0;
                }
                // The value read before the copy is passed to isExpired after it.
                long lastRun = task.getTimeout();

                dispatchFrame(this, metadata, buffer, (NetworkTask) task);

                task.isExpired(lastRun);
            }
        }
    }

    private void copyFrameData(NalUnit metadata, ByteBuffer buffer, NetworkTask task) {

        if (task == null)
            return;

        // Incremented only for frames that reach a pool buffer.
        int frames = ++frameNum;

        task.frameInfo.frameNum = frames;
        task.frameInfo.location = metadata.location;
        task.frameInfo.timestamp = metadata.timestampUs;
        task.frameInfo.processTimestamp = metadata.presentationTime;
        task.frameInfo.colorMode = 3; //marked temporarily

        DecoderOutputLayout fb = frameLayout;

        byte[] data = task.frameData;

        int colorFormat = fb.colorFormat;
        // Four cases: exact semi-planar, the packed format, any format other than planar (handled
        // as packed with the chroma swapped), and exact planar. Each writes the Y plane followed
        // by interleaved chroma pairs into frameData.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            // Semi-planar: copy as is, dropping the row padding if there is any
            if (fb.hasRowPadding) {
                for (int y = 0; y < fb.rowCount; y++) {
                    buffer.position(fb.stride * y);
                    buffer.get(data, y * fb.rowBytes, fb.rowBytes);
                }
                // Chroma starts after sliceHeight rows of stride bytes and has half as many rows.
                // With stride 1024, slice height 736 and a 1000x720 copy, the source is 753664,
                // the destination 720000, and there are 360 rows.
                int srcUvOffset = fb.sliceHeight * fb.stride;
                int dstUvOffset = fb.rowBytes * fb.rowCount;
                for (int y = 0; y < fb.rowCount / 2; y++) {
                    buffer.position(fb.stride * y + srcUvOffset);
                    buffer.get(data, y * fb.rowBytes + dstUvOffset, fb.rowBytes);
                }
            } else {
                // Without padding, this copies frameData.length bytes from the current position;
                // ByteBuffer.get throws BufferUnderflowException if fewer remain.
                buffer.get(data);
            }
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
            // Packed semi-planar: 4 Y bytes followed by a U and a V byte
            if (fb.buffer == null)
                fb.reset();

            // Each source row holds stride Y bytes plus stride/2 chroma bytes, so rows are read
            // 1.5 strides long and stored 1.5 rowBytes apart in fb.buffer.
            int srcRowBytes = fb.stride + (fb.stride >> 1);
            int dstRowBytes = fb.rowBytes + (fb.rowBytes >> 1);
            for (int y = 0; y < fb.rowCount; y++) {
                buffer.get(fb.buffer, y * dstRowBytes, srcRowBytes);
            }
            int ySize = fb.rowCount * fb.rowBytes;
            int total = ySize * 3 >> 1;
            int src = 0;
            int uv = 0;
            int dst = 0;
            // Each 6-byte group yields 4 Y bytes and one chroma pair. For example, ySize 8 gives
            // total 12, which is two groups: Y fills 0 to 7 and chroma fills 8 to 11.
            while (src < total) {
                data[dst] = fb.buffer[src];
                data[dst + 1] = fb.buffer[src + 1];
                data[dst + 2] = fb.buffer[src + 2];
                data[dst + 3] = fb.buffer[src + 3];
                // Chroma pairs are written from ySize onward, moving two bytes per group while Y
                // moves four.
                int uvIndex = uv + ySize;
                data[uvIndex] = fb.buffer[src + 4];
                data[uvIndex + 1] = fb.buffer[src + 5];
                src += 6;
                uv += 2;
                dst += 4;
            }
        } else if (colorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            // Same packed layout, with the two chroma bytes swapped
            if (fb.buffer == null)
                fb.reset();

            int srcRowBytes = fb.stride + (fb.stride >> 1);
            int dstRowBytes = fb.rowBytes + (fb.rowBytes >> 1);
            for (int y = 0; y < fb.rowCount; y++) {
                buffer.get(fb.buffer, y * dstRowBytes, srcRowBytes);
            }
            int ySize = fb.rowCount * fb.rowBytes;
            int total = ySize * 3 >> 1;
            int src = 0;
            int uv = 0;
            int dst = 0;
            while (src < total) {
                data[dst] = fb.buffer[src];
                data[dst + 1] = fb.buffer[src + 1];
                data[dst + 2] = fb.buffer[src + 2];
                data[dst + 3] = fb.buffer[src + 3];
                int uvIndex = uv + ySize;
                // Unlike the packed branch, byte 5 is written first and byte 4 second.
                data[uvIndex] = fb.buffer[src + 5];
                data[uvIndex + 1] = fb.buffer[src + 4];
                src += 6;
                uv += 2;
                dst += 4;
            }
        } else {
            // Planar: copy the Y plane, gather the U and V planes, then interleave them
            if (fb.buffer == null)
                fb.reset();

            // fb.buffer is scratch space that holds the U plane at ySize and the V plane at
            // vOffset until they are interleaved.
            if (fb.hasRowPadding) {
                for (int y = 0; y < fb.rowCount; y++) {
                    buffer.position(fb.stride * y);
                    buffer.get(data, y * fb.rowBytes, fb.rowBytes);
                }
                buffer.position(fb.sliceHeight * fb.stride);
                int ySize = fb.rowCount * fb.rowBytes;
                // Source U rows are stride/2 apart and start after sliceHeight padded Y rows.
                int srcUOffset = fb.sliceHeight * fb.stride;
                for (int y = 0; y < fb.rowCount / 2; y++) {
                    buffer.position(fb.stride / 2 * y + srcUOffset);
                    int rowLength = fb.rowBytes / 2;
                    buffer.get(fb.buffer, y * rowLength + ySize, rowLength);
                }
                int vOffset = ySize / 4 + ySize;
                // The V plane starts a quarter Y plane after U. With stride 1024 and slice height
                // 736, U starts at 753664 and V at 942080; for a 1000x720 destination, ySize is
                // 720000 and vOffset 900000.
                int srcVOffset = srcUOffset / 4 + srcUOffset;
                buffer.position(srcVOffset);
                for (int y = 0; y < fb.rowCount >> 1; y++) {
                    buffer.position(fb.stride / 2 * y + srcVOffset);
                    int rowLength = fb.rowBytes >> 1;
                    buffer.get(fb.buffer, y * rowLength + vOffset, rowLength);
                }
                int uvSize = ySize >> 1;
                int co = 0;
                // Writes U and V alternately after the Y plane, each taken from position co of its
                // plane.
                for (int i = 0; i < uvSize; i += 2) {
                    data[ySize + i] = fb.buffer[ySize + co];
                    data[ySize + i + 1] = fb.buffer[vOffset + co];
                    co++;
                }
            } else {
                buffer.get(data, 0, fb.rowBytes * fb.rowCount);
                buffer.position(fb.rowCount * fb.rowBytes);
                // Without padding, the U and V planes sit contiguously after Y, so one read of
                // half ySize fetches both, and V starts a quarter ySize into the scratch buffer.
                buffer.get(fb.buffer, 0, fb.rowCount * fb.rowBytes >> 1);
                int ySize = fb.rowCount * fb.rowBytes;
                int vOffset = (fb.rowCount >> 1) * (fb.rowBytes >> 1);
                int uvSize = ySize >> 1;
                int co = 0;
                for (int i = 0; i < uvSize; i += 2) {
                    data[ySize + i] = fb.buffer[co];
                    data[ySize + i + 1] = fb.buffer[vOffset + co];
                    co++;
                }
            }
        }

        // Set only once conversion completes; an exception inside a branch leaves the frame marked
        // 3.
        task.frameInfo.colorMode = 1;

        // Deep-copies the bytes and info so the receiver keeps a stable frame after the pool
        // buffer is reused; clearing the flag makes each request yield one frame.
        if (awaitingFrame) {
            byte[] ba = task.frameData;
            FrameInfo fi = task.frameInfo;
            synchronized (frameMessage) {
                FrameInfo fiCopy = new FrameInfo();
                fiCopy.copyFrom(fi);
                byte[] frameBytes = new byte[ba.length];
                System.arraycopy(ba, 0, frameBytes, 0, ba.length);
                frameMessage.obj = new Recorder.FrameData(frameBytes, fiCopy);
                awaitingFrame = false;
                frameMessage.notifyAll();
            }
        }

        //Update listeners
        Marker2 handler = frameListener;
        if (handler != null) {
            // frameListener must be a VideoAnalysisListener, or this cast throws
            // ClassCastException.
            VideoAnalysisListener listener = (VideoAnalysisListener) handler;
            FrameConsumer consumer = listener.frameConsumer;
            if (consumer != null)
                consumer.onFrame(task);
            // Checked before framesProcessed is incremented, so it fires on the 102nd frame the
            // listener receives.
            if (!listener.recordingEnabledReported && listener.framesProcessed > 100) {
                listener.recordingEnabledReported = true;
                listener.eventManager.reportStatus(-350, "EventRecordingEnabled");
            }
            // Reported once, on the first frame that reaches the listener.
            if (!listener.analysisStartedReported) {
                listener.analysisStartedReported = true;
                listener.eventManager.reportStatus(-78, "EventVideoAnalysisStarted");
            }
            if (!listener.calibrationDone) {
                FrameInfo frameInfo = task.frameInfo;
                // -1 marks an unset start, so the first frame's time becomes the reference.
                if (listener.calibrationStartTime == -1L)
                    listener.calibrationStartTime = frameInfo.frameTimeInMillis();
                boolean moving = frameInfo.location.speed > 9.0F;
                // Capture a calibration video once moving, or after 10 minutes of frames
                if (moving || frameInfo.frameTimeInMillis() - listener.calibrationStartTime > 600000L) {
                    ProcessingTask eventManager = listener.eventManager;
                    LMLocation location = frameInfo.location;
                    Event event;
                    // Capture and event creation run under eventLock. If capture is not allowed or
                    // fails, event stays null and the check repeats on the next frame.
                    synchronized (eventManager.eventLock) {
                        boolean allowed = eventManager.isEventCaptureAllowed();
                        event = null;
                        if (allowed) {
                            EventViolationConfig config = EventViolationConfig.builder().setViolationMediaFlag(true)
                                    .setPastDuration(1.0F).setFutureDuration(1.0F).setResolutionId(1).setQuality(10)
                                    .setMediaType("sideBySide").setEnableForEDVR(false).build();
                            Event.EventBuilder builder = eventManager.createEvent("Calibration");
                            builder.isPublic = false;
                            builder.put("classType", Callback.DummyVideoCapturedEvent.class.getName());
                            builder.putLocation(builder, location);
                            eventManager.captureMedia(builder, "calibration", config, "");
                            // calibrationFileInfo is assigned whenever media was captured, even
                            // when the file info is null.
                            if (!builder.mediaCaptured) {
                                eventManager.logger.logWarning(eventManager.logTag, "sendCalibrationVideoCaptured",
                                        "failed to capture calibration media, ignoring event");
                            } else if ((eventManager.calibrationFileInfo = builder.mediaFileInfo) == null) {
                                eventManager.logger.logWarning(eventManager.logTag, "sendCalibrationVideoCaptured",
                                        "unknown error, media captured but no fileInfo!");
                            } else {
                                event = eventManager.createEvent(builder);
                            }
                        }
                    }
                    // After a stationary capture the start becomes Long.MAX_VALUE, so the elapsed
                    // time stays negative and only a moving capture can fire again; a moving
                    // capture ends calibration.
                    if (event != null) {
                        if (!moving) {
                            listener.calibrationStartTime = Long.MAX_VALUE;
                        } else {
                            listener.calibrationDone = true;
                        }
                    }
                }
            }
            // Counts every frame given to the listener, whether or not calibration ran.
            listener.framesProcessed++;
        }
    }

    /**
     * Returns a fixed 10, whatever the decoded stream is.
     */
    @Override
    public int getWidth() {
        return 10;
    }

    @Override
    public int getFrameRate() {
        return 10;
    }

    @Override
    public void onOutputFormatChanged(MediaFormat newFormat) {



        // With no layout or recorder, the new format is ignored and the previous layout stays in
        // place.
        if (frameLayout == null || dataRecorder == null)
            return;

        frameLayout.colorFormat = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        frameLayout.stride = newFormat.getInteger(MediaFormat.KEY_STRIDE);
        frameLayout.sliceHeight = newFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);

        // A stride or slice height of 0 or less falls back to the frame width or height.
        if (frameLayout.stride <= 0)
            frameLayout.stride = newFormat.getInteger(MediaFormat.KEY_WIDTH);
        if (frameLayout.sliceHeight <= 0)
            frameLayout.sliceHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Padding exists when the source row length or row count differs from the destination's,
        // e.g. stride 1024 against 1000 bytes per row. The values are then recorded through
        // putInt, so dataRecorder must be a RecorderBase.
        frameLayout.hasRowPadding = frameLayout.rowBytes != frameLayout.stride || frameLayout.rowCount != frameLayout.sliceHeight;

        ((RecorderBase) dataRecorder).putInt("decoder.colorFormat", frameLayout.colorFormat);
        ((RecorderBase) dataRecorder).putInt("decoder.outputWidth", frameLayout.stride);
        ((RecorderBase) dataRecorder).putInt("decoder.outputHeight", frameLayout.sliceHeight);

        // Other formats pass only when codeMap lists semi-planar among their modes. The layout
        // fields are already written when this throws, so frameLayout keeps the unsupported
        // format.
        if (frameLayout.colorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            List<Integer> modes = DecoderOutputLayout.codeMap.get(frameLayout.colorFormat);
            if (modes == null || !modes.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar))
                throw new RuntimeException("Unsupported format");
        }
    }

    /**
     * Static entry to the private copyFrameData; a null task makes it do nothing.
     */
    public static void dispatchFrame(VideoDecoderPipeline vdp, NalUnit metadata, ByteBuffer buffer,
                                      NetworkTask task) {
        vdp.copyFrameData(metadata, buffer, task);
    }

    /**
     * Static entry to the private adjustLocation; the argument is changed in place and returned.
     */
    public static LMLocation applyAdjustment(VideoDecoderPipeline vdp, LMLocation location) {
        return vdp.adjustLocation(location);
    }
}
