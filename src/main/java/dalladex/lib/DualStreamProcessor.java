/*
 * Combines two recorded video streams of one trip into one output, producing one composed frame
 * for each primary frame. The base-class decoder drives the timeline. For each frame it yields,
 * syncSecondaryFrame picks a frame from a second decoder whose timestamp falls within a tolerance
 * window, or it reuses the held frame or pads with a zeroed buffer. Each decoder reports its
 * format once to a FrameComposer, the encoder starts when both formats are known, and compose
 * joins the two buffers. loadRecordedFiles must run before createDecoder, and startDecoder gives
 * both decoders one common base time.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class DualStreamProcessor extends VideoGenerator {

    /**
     * Per-run counters logged by updateFrameCount; the two totals rise together, once per composed
     * frame.
     */
    public int totalPrimaryFrames = 0;
    public int totalSecondaryFrames = 0;
    public int uniquePrimaryFrames = 0;
    public int uniqueSecondaryFrames = 0;
    public int duplicatedSecondaryFrames = 0;
    public int emptySecondaryFrames = 0;

    /**
     * Holds the secondary frame paired with primary frames. In syncSecondaryFrame a false ready
     * flag means the held frame may be reused, and a true one means the next decoded frame is
     * taken into it.
     */
    public EncodedFrameHolder secondaryInput;
    /**
     * Last frame read from the secondary decoder; when it lies ahead of the current primary frame
     * it is kept as a look-ahead and checked again on the next call.
     */
    @Nullable
    public VideoDecoder.DecodedFrame secondaryFrame;
    /**
     * Set by the secondary decoder's stream-end callback; after that syncSecondaryFrame never
     * reads the secondary decoder again.
     */
    public boolean secondaryStreamEnded;

    public long primaryTimeUs = 0;
    public long lastSecondaryTimeUs;
    /**
     * Half-width of the timestamp window around primaryTimeUs, set in configure.
     */
    public long syncToleranceUs = 0;

    public VideoDecoder secondaryDecoder;
    public boolean outputFormatSent = false;
    public boolean secondaryFormatSent = false;
    /**
     * True while a primary frame has been read but not composed; when syncing fails, the same
     * frame is kept and retried on the next call instead of a new one being read.
     */
    public boolean frameReady = false;

    @Nullable
    public VideoDecoder.DecodedFrame primaryFrame;
    /**
     * Counts recursive reads in syncSecondaryFrame; it is reset only after a frame is composed, so
     * failed calls share one budget.
     */
    public int retryCount = 0;

    public RecordedFileInfo[] secondaryFiles;

    public DualStreamProcessor(Context context) {
        super(context);
        logTag = "DualStreamVidProcessor";
    }

    @Override
    public boolean decodeNextFrame() throws InterruptedException, TimeoutException, IOException {

        // A new primary frame is read only after the previous one was composed; a null read ends
        // the call without a frame.
        if (!frameReady) {
            primaryFrame = decoder.readDecodedFrame();

            if (primaryFrame == null) {
                return false;
            }

            bufferInfo = primaryFrame.getBufferInfo();
            primaryTimeUs = bufferInfo.presentationTimeUs;
            frameReady = true;
        }

        // A failed sync returns with frameReady still true, so the pending primary frame is reused
        // next time.
        if (!syncSecondaryFrame()) {
            return false;
        }

        // The encoder starts once, after both decoders have reported their output formats to the
        // composer.
        if (!encoderReady && outputFormatSent && secondaryFormatSent)
            startEncoder();

        // Limits each buffer to its valid bytes, from offset to offset plus size, before
        // composing.
        primaryFrame.getBuffer().position(bufferInfo.offset);
        primaryFrame.getBuffer().limit(bufferInfo.offset + bufferInfo.size);

        secondaryInput.buffer.position(secondaryInput.bufferInfo.offset);
        secondaryInput.buffer.limit(secondaryInput.bufferInfo.offset + secondaryInput.bufferInfo.size);

        // A frame counts as unique only when its timestamp differs from the previous composed one,
        // so a repeated secondary frame is not counted twice.
        if (lastPresentationTimeUs != bufferInfo.presentationTimeUs) {
            uniquePrimaryFrames++;
            lastPresentationTimeUs = bufferInfo.presentationTimeUs;
        }

        if (lastSecondaryTimeUs != secondaryInput.bufferInfo.presentationTimeUs) {
            uniqueSecondaryFrames++;
            lastSecondaryTimeUs = secondaryInput.bufferInfo.presentationTimeUs;
        }

        // The argument order always puts the stream-type-0 buffer first, matching the composer
        // slot that each decoder configured.
        if (secondaryFaster) {
            frameBytes = ((FrameComposer) frameConverter).compose(secondaryInput.buffer, primaryFrame.getBuffer());
        } else {
            frameBytes = ((FrameComposer) frameConverter).compose(primaryFrame.getBuffer(), secondaryInput.buffer);
        }

        retryCount = 0;
        frameReady = false;
        totalPrimaryFrames++;
        totalSecondaryFrames++;
        if (mediaInscriptionEnabled && primaryFrame.sample != null && frameBytes != null)
            metadataOverlay.drawInscription(frameBytes, primaryFrame.sample.presentationTime, primaryFrame.sample.location);
        // Only the primary output is released here; the held secondary output is released by
        // concatenateRecordings when it is replaced.
        decoder.releaseOutput(primaryFrame.outputIndex);
        return true;
    }

    @Override
    public boolean loadRecordedFiles() {

        // With secondaryFaster the main decoder reads stream type 1 and the secondary decoder
        // reads type 0, otherwise the reverse; both lists must be non-empty or false is returned.
        if (secondaryFaster) {
            recordedFiles = AppDatabase.getRecordedFileAccessObj(context).getFilesForTripByStreamType(event.tripId, 1);
            secondaryFiles = AppDatabase.getRecordedFileAccessObj(context).getFilesForTripByStreamType(event.tripId, 0);
        } else {
            recordedFiles = AppDatabase.getRecordedFileAccessObj(context).getFilesForTripByStreamType(event.tripId, 0);
            secondaryFiles = AppDatabase.getRecordedFileAccessObj(context).getFilesForTripByStreamType(event.tripId, 1);
        }

        if (recordedFiles == null || recordedFiles.length == 0 || secondaryFiles == null || secondaryFiles.length == 0)
            return false;

        return true;
    }

    /**
     * Fills secondaryInput with the frame to pair with primaryTimeUs and returns false when none
     * can be chosen yet. The window is [primary - tol, primary + tol): with primary 100,000 and
     * tol 16,666, a frame at 90,000 is taken, one at 120,000 is kept as look-ahead while the held
     * frame repeats, and one at 50,000 is taken before another read is tried.
     */
    public final boolean syncSecondaryFrame() throws InterruptedException, TimeoutException, IOException {

        if (secondaryStreamEnded) {

            // With no frame held, a zeroed buffer of width*height*1.5 bytes is stamped with the
            // primary time; for example 1280x720 gives 1,382,400 bytes. Otherwise the held frame
            // repeats.
            if (secondaryInput.ready) {

                int size = (int) Math.ceil(secondaryDecoder.outputHeight * secondaryDecoder.outputWidth * 1.5f);
                ByteBuffer buffer = ByteBuffer.allocate(size);
                byte[] bytes = new byte[size];
                buffer.put(bytes);

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = primaryTimeUs;

                secondaryInput.setFrame(buffer, info, -1);
                secondaryInput.pending = true;
                secondaryInput.ready = false;

                emptySecondaryFrames++;
            } else {

                duplicatedSecondaryFrames++;
            }

            return true;
        }

        // A held frame that is not older than the window start is reused, even when it lies ahead
        // of the window.
        if (!secondaryInput.ready && secondaryInput.bufferInfo.presentationTimeUs >= primaryTimeUs - syncToleranceUs) {
            duplicatedSecondaryFrames++;
            return true;
        }

        // Re-checks the look-ahead frame left by an earlier call before reading a new one.
        if (secondaryFrame != null) {

            if (secondaryFrame.getBufferInfo().presentationTimeUs >= primaryTimeUs - syncToleranceUs) {

                // Inside the window, or with nothing held, the look-ahead is taken; a frame still
                // ahead is left for a later primary frame while the held one repeats.
                if (secondaryFrame.getBufferInfo().presentationTimeUs < primaryTimeUs + syncToleranceUs || secondaryInput.ready) {
                    concatenateRecordings(secondaryFrame);
                } else {
                    duplicatedSecondaryFrames++;
                }

                return true;
            }

            // A look-ahead that is now too old still replaces an empty or older held frame before
            // the next read.
            if (secondaryInput.ready || secondaryInput.bufferInfo.presentationTimeUs < secondaryFrame.getBufferInfo().presentationTimeUs) {
                concatenateRecordings(secondaryFrame);
            }
        }

        secondaryFrame = secondaryDecoder.readDecodedFrame();

        // No decoded secondary frame is available yet, so the call fails and the same primary
        // frame is retried.
        if (secondaryFrame == null) {
            return false;
        }

        // A frame ahead of the window is taken only when nothing is held, and it stays in
        // secondaryFrame for later calls.
        if (secondaryFrame.getBufferInfo().presentationTimeUs >= primaryTimeUs + syncToleranceUs) {
            if (secondaryInput.ready) {
                concatenateRecordings(secondaryFrame);
            }

            return true;
        }

        if (secondaryFrame.getBufferInfo().presentationTimeUs < primaryTimeUs - syncToleranceUs) {
            concatenateRecordings(secondaryFrame);

            // Reads again while retries stay under pendingLimit - 1 and the decoder still has
            // queued but undecoded frames; for example, pendingLimit 10 allows nine recursive
            // reads before a frame is composed.
            if (retryCount < secondaryDecoder.pendingLimit - 1
                    && secondaryDecoder.queuedFrames - secondaryDecoder.decodedFrames > 0) {
                retryCount++;
                return syncSecondaryFrame();
            }

            return false;
        }

        concatenateRecordings(secondaryFrame);
        return true;
    }

    @Override
    public void computeBitrate() {

        // For the sideBySide event type the width is doubled before the bitrate is computed.
        if (event.type.equals("sideBySide"))
            width *= 2;

        bitrate = DeviceUtils.computeBitrate(bitrate, sourceCount, event.type, isH265, timelapse);
    }

    @Override
    public void onOutputFormatChanged() {

        // Only the first format change is used. When secondaryFaster is set, the main decoder
        // reads stream type 1 and configures the composer's secondary slot; otherwise it
        // configures the primary slot.
        if (!outputFormatSent) {
            outputFormatSent = true;
            if (secondaryFaster)
                ((FrameComposer) frameConverter).configureSecondary(decoder.getOutputFormat(), decoder.outputWidth, decoder.outputHeight);
            else
                ((FrameComposer) frameConverter).configurePrimary(decoder.getOutputFormat(), decoder.outputWidth, decoder.outputHeight);

        }
    }

    @Override
    public GenerationResult generate(EventVideo eventVideo, OutputPaths outputPaths, String outputName) {
        return super.generate(eventVideo, outputPaths, outputName);
    }

    @Override
    public void configure(EventVideo eventVideo, OutputPaths outputPaths, String outputFileName) {
        super.configure(eventVideo, outputPaths, outputFileName);
        secondaryInput = new EncodedFrameHolder();

        // Half a capture interval in timelapse, else half a frame period in microseconds; for
        // example, 30 fps gives 1,000,000 / 60 = 16,666 with integer division.
        if (timelapse)
            syncToleranceUs = timelapseCaptureInterval * 1000 * 1000L / 2;
        else
            syncToleranceUs = 1000 * 1000L / ((frameRate) * 2);

    }

    @Override
    public int getDecoderQueueLimit() {

        DeviceConfig capability;
        // Reads the shared device configuration under the DeviceUtils class lock; the returned
        // limit is always 10.
        synchronized (DeviceUtils.class) {
            capability = DeviceUtils.sink;
        }

        boolean softwareCodec = capability instanceof CameraSession;
        return 10;
    }

    @Override
    public void createDecoder() {
        super.createDecoder();

        // Mirrors onOutputFormatChanged: the secondary decoder fills whichever composer slot the
        // main decoder does not.
        VideoDecoder.DecoderCallback decoderCallback = new VideoDecoder.DecoderCallback() {
            @Override
            public void onOutputFormatChanged() {
                if (!secondaryFormatSent) {
                    secondaryFormatSent = true;
                    if (secondaryFaster) {
                        ((FrameComposer) frameConverter).configurePrimary(secondaryDecoder.getOutputFormat(), secondaryDecoder.outputWidth, secondaryDecoder.outputHeight);
                    } else {
                        ((FrameComposer) frameConverter).configureSecondary(secondaryDecoder.getOutputFormat(), secondaryDecoder.outputWidth, secondaryDecoder.outputHeight);
                    }
                }
            }

            @Override
            public void onTimeOut() throws TimeoutException {
                // Throws so that a stalled secondary decoder surfaces as a TimeoutException from
                // the decode calls.
                throw new TimeoutException("secondary decoder stuck at : " + maxQueuedFrames);
            }

            @Override
            public void onStreamEnd() {
                // From here on, syncSecondaryFrame repeats the held frame or pads with a zeroed
                // one.
                secondaryStreamEnded = true;
            }
        };

        // Built from secondaryFiles, so loadRecordedFiles must have run first; it uses the event's
        // start and end times, the secondary stream file id and, in timelapse, the capture
        // interval.
        secondaryDecoder = new VideoDecoder(context, secondaryFiles, isH265, collageMode, event.startTime, event.endTime, event.streamFileIdSecondary, maxQueuedFrames, timelapse ? timelapseCaptureInterval : 0, decoderCallback, useSoftwareDecoder);
    }

    @Override
    public void createConverter() {
        frameConverter = new FrameComposer(context);
    }

    @Override
    public boolean waitForEncoder(int timeoutMs) throws InterruptedException {

        boolean encoderWaiting = super.waitForEncoder(timeoutMs);

        if (!encoderWaiting) {

            // If the base class reports no wait, a secondary backlog of maxQueuedFrames or more
            // also counts as a wait, after sleeping timeoutMs.
            encoderWaiting = secondaryDecoder.queuedFrames - secondaryDecoder.decodedFrames >= maxQueuedFrames;

            if (encoderWaiting) {
                Thread.sleep(timeoutMs);
            }
        }

        return encoderWaiting;
    }

    @Override
    public boolean advanceDecoder() throws IOException {
        // The secondary decoder is searched only when the main one found its start point.
        return decoder.findStartPoint() && secondaryDecoder.findStartPoint();
    }

    @Override
    public void startDecoder() throws IOException {

        decoder.prepareForStart();
        secondaryDecoder.prepareForStart();
        // Both decoders take the earlier base time, so 5,000,000 and 5,200,000 give 5,000,000, and
        // the timestamps compared in syncSecondaryFrame share one base.
        long baseTime = Math.min(decoder.baseTimeUs, secondaryDecoder.baseTimeUs);
        decoder.baseTimeUs = baseTime;
        secondaryDecoder.baseTimeUs = baseTime;
    }

    /**
     * Moves a decoded secondary frame into secondaryInput. The previously held output goes back to
     * the decoder first, but only when the holder is neither ready nor pending; ready ends false
     * either way.
     */
    public final void concatenateRecordings(@NonNull VideoDecoder.DecodedFrame output) {

        if (!secondaryInput.ready && !secondaryInput.pending) {
            secondaryDecoder.releaseOutput(secondaryInput.trackIndex);
            secondaryInput.pending = true;
            secondaryInput.ready = true;
        }

        secondaryInput.setFrame(output.getBuffer(), output.getBufferInfo(), output.outputIndex);
        secondaryInput.ready = false;
    }

    @Override
    public boolean isFrameRateReduced() {
        return false;
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        if (secondaryDecoder != null)
            secondaryDecoder.release();
    }

    @Override
    public void updateFrameCount() {
        int primarySamplesDecoded = decoder.sampleIndex;
        int primaryFramesDecoded = decoder.outputSampleIndex;
        int secondarySamplesDecoded = secondaryDecoder.sampleIndex;
        int secondaryFramesDecoded = secondaryDecoder.outputSampleIndex;
        LMLogger.getInstance(context).logMessage(logTag, "onEndVideoProcessing", " :framesQueueToPrimaryDecoder:- " + decoder.queuedFrames + " ," +
                "framesDecodedPrimary:- " + decoder.decodedFrames + " ," + "framesQueueToSecondaryDecoder:- " + secondaryDecoder.queuedFrames + " ," +
                "framesDecodedSecondary:- " + secondaryDecoder.decodedFrames + " ," + "totalPrimaryFramesDisplayed:- " + totalPrimaryFrames + " ," +
                "totalSecondaryFramesDisplayed:- " + totalSecondaryFrames + " ," + "uniquePrimaryFramesDisplayed:- " + uniquePrimaryFrames + " ," +
                "uniqueSecondaryFramesDisplayed:- " + uniqueSecondaryFrames + " ," + "secondaryFramesDuplicated:- " + duplicatedSecondaryFrames + " ," +
                "emptySecondaryFramesDisplayed:- " + emptySecondaryFrames, 2);

        // Counts the frames decoded by both decoders together.
        result.framesConverted = decoder.decodedFrames + secondaryDecoder.decodedFrames;
    }
}
