/*
 * Turns a trip's recorded stream files into one event clip or image. configure reads the event,
 * the codec info and the trip settings, loadRecordedFiles picks the files, and a VideoDecoder
 * feeds frames back through the DecoderCallback methods. Each kept frame is converted by
 * YuvConverter, can be thinned to the slower camera's rate, UV-swapped and stamped with an
 * inscription, and is then queued to the frame consumer, which is either an image writer or an
 * Mp4VideoEncoder. The encoder starts only once the decoder reports its output format. generate
 * runs the whole sequence, maps failures to result codes, can byte-splice the raw recordings into
 * a final file, and deletes the outputs on failure.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoGenerator implements VideoDecoder.DecoderCallback {

    public final Context context;
    public String logTag = "VideoProcessor";
    public EventVideo event;

    public VideoDecoder decoder;
    public EventVideoGeneratorConsumer frameConsumer;
    public MediaCodec.BufferInfo bufferInfo;

    public int width, height;
    public int bitrate, frameRate;

    public ImageFormatConverter frameConverter;
    public byte[] frameBytes;
    public GenerationResult result;
    public long startTime, endTime;
    public RecordedFileInfo[] recordedFiles;

    public InscriptionOverlay metadataOverlay;

    // TIMEOUTS
    public long generationTimeoutUs = 60 * 1000 * 8;

    /**
     * Sleep length used by waitForEncoder, fixed at construction: 1000 for a CameraSession sink
     * and 500 otherwise.
     */
    public final int waitMs;
    public boolean encoderReady, streamEnded = false;
    public final boolean mediaInscriptionEnabled;
    public int sourceCount = 1;
    public int collageMode;
    public final int maxQueuedFrames;
    public boolean timelapse;
    public double timelapseDisplayInterval = 0.5;
    public int timelapseCaptureInterval = 5;
    /**
     * Stays -1 until the codec is known. configure sets it to 0 or 1 from codec_type, and generate
     * falls back to the first file's extension if it is still -1.
     */
    public int isH265 = -1;
    public boolean roadRecording = false, driverRecording = false, swapUV;

    public boolean useSoftwareDecoder;

    public boolean secondaryFaster = false;
    public boolean frameRateReduced = false;

    public long lastPresentationTimeUs;
    /**
     * Defaults to 10 fps (100000 µs) with a quarter tolerance of 25000 µs. configure overwrites
     * both when the chosen camera records slower than the other one.
     */
    public int frameIntervalUs = 1000000 / 10, frameIntervalToleranceUs = frameIntervalUs / 4;
    public String extraInscription;

    public int getDecoderWaitMs() {
        int waitMS;
        final DeviceConfig sinkCapability;
        // Takes the sink snapshot under the same DeviceUtils.class lock that configure uses.
        synchronized (DeviceUtils.class) {
            sinkCapability = DeviceUtils.sink;
        }
        if (sinkCapability instanceof CameraSession) {
            waitMS = 1000;
        } else {
            waitMS = 500;
        }
        return waitMS;
    }

    public boolean isFrameRateReduced() {
        return frameRateReduced;
    }

    /**
     * Limit on frames the decoder may hold queued but not yet decoded. waitForEncoder throttles at
     * this count and onTimeOut reports it.
     */
    public int getDecoderQueueLimit() {
        return 10;
    }

    public VideoGenerator(Context context) {
        this.context = context;
        mediaInscriptionEnabled = !PrefsStore.getBooleanPref(context, "disable_media_inscription");
        switch (PrefsStore.getMediaInscriptionDateFormat(context)) {
            case "MM-dd-yyyy": dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
                break;
            case "dd-MM-yyyy": dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                break;
            default: dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }

        // Formatted times are in GMT whatever the device's zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Both limits are read once here, so a later sink change does not affect this instance.
        waitMs = getDecoderWaitMs();
        maxQueuedFrames = getDecoderQueueLimit();
    }

    public boolean advanceDecoder() throws IOException {
        // False means the decoder found no usable start point, which generate reports as result
        // code 2.
        return decoder.findStartPoint();
    }

    public boolean decodeNextFrame() throws
            InterruptedException, TimeoutException, IOException {
        // Returns true only when frameBytes and bufferInfo hold a new converted frame. False means
        // either no frame was ready or the frame was dropped.
        final VideoDecoder.DecodedFrame decodedFrame = decoder.readDecodedFrame();
        if (decodedFrame == null) {
            return false;
        }
        // Thinning example: at 15 fps the interval is 66666 µs and the tolerance 16666 µs, so a
        // frame less than 50000 µs after the last kept one is dropped. The first frame is always
        // kept because lastPresentationTimeUs is still 0.
        if (isFrameRateReduced() &&
                lastPresentationTimeUs > 0 &&
                decodedFrame.getBufferInfo().presentationTimeUs - lastPresentationTimeUs < (frameIntervalUs - frameIntervalToleranceUs)) {
            // A dropped frame still returns its output buffer to the decoder and leaves
            // lastPresentationTimeUs unchanged, so spacing is always measured from the last kept
            // frame.
            decoder.releaseOutput(decodedFrame.outputIndex);
            return false;
        }
        bufferInfo = decodedFrame.getBufferInfo();
        // Narrows the buffer to the valid region the codec reported before conversion reads it.
        decodedFrame.getBuffer().position(bufferInfo.offset);
        decodedFrame.getBuffer().limit(bufferInfo.offset + bufferInfo.size);
        frameBytes = ((YuvConverter) frameConverter).convertFrame(decodedFrame.getBuffer());
        if (swapUV) {
            final YuvConverter yuvConverter = (YuvConverter) frameConverter;
            // Swap the interleaved U and V bytes
            if (yuvConverter.inputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar && yuvConverter.outputColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                // In semi-planar output the interleaved chroma starts at width*height and holds
                // width*height/4 U/V pairs. For example, 1280x720 gives 921600 luma bytes followed
                // by 230400 pairs to swap.
                final int frameLength = yuvConverter.outputWidth * yuvConverter.outputHeight;
                byte tempByte;
                for (int i = 0; i < frameLength/4; i++) {
                    tempByte = frameBytes[i*2+frameLength];
                    frameBytes[i*2+frameLength] = frameBytes[i*2+frameLength+1];
                    frameBytes[i*2+frameLength+1] = tempByte;
                }
            }
        }
        lastPresentationTimeUs = bufferInfo.presentationTimeUs;
        // The overlay draws straight into frameBytes, so it must run after conversion and the UV
        // swap.
        if (mediaInscriptionEnabled && decodedFrame.sample != null && frameBytes != null) {
            metadataOverlay.drawInscription(frameBytes, decodedFrame.sample.presentationTime, decodedFrame.sample.location);
        }
        // The decoder's output buffer is handed back only after conversion has finished reading
        // it.
        decoder.releaseOutput(decodedFrame.outputIndex);
        return true;
    }

    public boolean loadRecordedFiles() {
        // Collage mode 2 forces a single stream: a driver event reads stream type 1 and any other
        // event type reads stream type 0.
        if (collageMode == 2) {
            sourceCount = 1;
            if (event.type.equals("driver")) {
                driverRecording = true;
            } else {
                roadRecording = true;
            }
        }
        // Outside collage mode 2 both flags keep their earlier values, which start false, so all
        // of the trip's files are loaded.
        if (roadRecording) {
            recordedFiles = AppDatabase.getRecordedFileAccessObj(context).getFilesForTripByStreamType(event.tripId, 0);
        } else if (driverRecording) {
            recordedFiles = AppDatabase.getRecordedFileAccessObj(context).getFilesForTripByStreamType(event.tripId, 1);
        } else {
            recordedFiles = AppDatabase.getRecordedFileAccessObj(context).getFilesForTrip(event.tripId);
        }
        // Null or empty means there is nothing to decode, and generate turns that into code 2.
        return (recordedFiles != null && recordedFiles.length != 0);
    }

    /**
     * resultCode is 0 on success, 1 on errors, 2 when there is nothing to decode or splice, 3 on
     * interruption and 4 on timeout. These codes are set in generate, generateVideo and
     * concatenateRecordings.
     */
    public static class GenerationResult {
        public int resultCode;
        public long timeTakenMs;
        public int framesConverted;

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + resultCode +
                    ", framesConverted=" + framesConverted +
                    ", timeTaken=" + timeTakenMs +
                    '}';
        }
    }

    /**
     * outputFile is what the consumer writes and generate checks for content. finalFile is the
     * splice target and is skipped when null or empty. Both are deleted when the result is not 0.
     */
    public static class OutputPaths {
        public String outputFile;
        public String finalFile;
    }

    public void updateFrameCount() {
        int sampleIndex = decoder.sampleIndex;
        int outputSampleIndex = decoder.outputSampleIndex;
        int queuedFrames = decoder.queuedFrames;
        int decodedFrames = decoder.decodedFrames;
        // framesConverted is taken from the decoder's decoded-frame count.
        result.framesConverted = decodedFrames;
    }

    public void computeBitrate() {
        // Side-by-side output from two sources in collage mode 0 needs twice the width, so 1280
        // becomes 2560. generate calls this before the consumer is built, so the consumer gets the
        // doubled width.
        if (sourceCount == 2 && collageMode == 0 && event.type.equals("sideBySide")) {
            width = width * 2;
        }
        this.bitrate = DeviceUtils.computeBitrate(bitrate, sourceCount, event.type, isH265, timelapse);
    }

    public void startEncoder() {
        // The consumer returns the colour format it wants, and the converter is then set to
        // produce it.
        int encoderColorFormat = frameConsumer.start(decoder.getOutputFormat());
        int dualCameraCollateralMode = sourceCount;
        // Two sources in collage mode 1 are passed to the converter as mode 1 rather than 2.
        if (sourceCount == 2 && collageMode == 1) {
            dualCameraCollateralMode = 1;
        }
        frameConverter.onConversionEvent(encoderColorFormat, event.resolutionId, dualCameraCollateralMode, event.type, event.pictureInPictureType);
        // From here on generateVideo queues frames. Frames decoded before this point are converted
        // but never queued.
        encoderReady = true;
    }

    public void generateVideo() throws Exception {
        startDecoder();
        final long startTime = DeviceUtils.getWallClockMillis();
        // Loops until the decoder signals end of stream through onStreamEnd or the consumer
        // reports that it is finished.
        while (!streamEnded && !frameConsumer.didFinish()) {
            // The limit is compared against a wall-clock millisecond difference, so the default
            // 480000 allows eight minutes.
            if ((DeviceUtils.getWallClockMillis() - startTime) > generationTimeoutUs) {
                throw new TimeoutException("unable to generate in:" + generationTimeoutUs);
            }
            if (!decodeNextFrame()) {
                continue;
            }
            if (!encoderReady) {
                continue;
            }
            try {
                frameConsumer.queueFrameToEncoder(frameBytes, bufferInfo);
            } catch (Exception e) {
                throw e;
            }
            // Interruption is checked after each queued frame. Resources are released here and
            // again in generate's finally block, where the consumer is already null and is not
            // closed twice.
            if (Thread.currentThread().isInterrupted()) {
                releaseResources();
                result.resultCode = 3;
                return;
            }
            waitForEncoder(waitMs);
        }

        // flush receives the last converted frame and its buffer info.
        frameConsumer.flush(frameBytes, bufferInfo);
        updateFrameCount();
        result.resultCode = 0;
    }

    @Override
    public void onStreamEnd() {
        streamEnded = true;
    }

    @Override
    public void onOutputFormatChanged() {
        // Acts only once: after startEncoder sets encoderReady, later format changes are ignored.
        if (!encoderReady) {
            final YuvConverter yuvConverter = (YuvConverter) frameConverter;
            final MediaFormat format = decoder.getOutputFormat();
            final int decodedWidth = decoder.outputWidth;
            final int decodedHeight = decoder.outputHeight;
            yuvConverter.width = decodedWidth;
            yuvConverter.height = decodedHeight;
            yuvConverter.rotationMode = collageMode;
            yuvConverter.inputFormat = format.getInteger("color-format");
            yuvConverter.stride = format.getInteger("stride");
            yuvConverter.cropY = format.getInteger("slice-height");
            // A stride or slice height of zero or less falls back to the format's width or height.
            // For example, a 1920x1080 output with slice height 1088 sets mirrored to true.
            if (yuvConverter.stride <= 0) {
                yuvConverter.stride = format.getInteger("width");
            }
            if (yuvConverter.cropY <= 0) {
                yuvConverter.cropY = format.getInteger("height");
            }
            // the decoder output carries padding when its buffer layout differs from the frame size
            yuvConverter.mirrored = decodedWidth != yuvConverter.stride || decodedHeight != yuvConverter.cropY;
            // The converter's input settings must be complete before startEncoder sets its output
            // format.
            startEncoder();
        }
    }

    @Override
    public void onTimeOut() throws TimeoutException {
        throw new TimeoutException("decoder stuck at : " + maxQueuedFrames);
    }

    public void createDecoder() {
        // A driver recording decodes the event's secondary stream id and any other recording
        // decodes the primary one. Timelapse passes the capture interval; anything else passes 0.
        decoder = new VideoDecoder(context, recordedFiles, isH265,
            collageMode, event.startTime, event.endTime,
                (driverRecording ? event.streamFileIdSecondary : event.streamFileId),
            maxQueuedFrames,
            timelapse ? timelapseCaptureInterval : 0,
            this,
            useSoftwareDecoder);
    }

    public final SimpleDateFormat dateFormat;

    /**
     * Must run first: it creates result and sets the event, codec, size, bitrate, timelapse and
     * trip-derived fields that every later step reads.
     */
    public void configure(EventVideo event, OutputPaths paths, String resInfo) {
        this.event = event;
        result = new GenerationResult();
        try {
            // Any codec_type other than h265 counts as h264. If resInfo cannot be parsed or lacks
            // the key, isH265 keeps its value, so from the initial -1 generate infers the codec
            // from the file extension.
            final JSONObject resInfoJSON = new JSONObject(resInfo);
            final String codecType = resInfoJSON.getString("codec_type");
            switch (codecType) {
                case "h265":
                    isH265 = 1;
                    break;
                case "h264":
                default:
                    isH265 = 0;
                    break;
            }
        } catch (JSONException e) {
            e.getMessage();
        }

        // Media category 3 marks a timelapse event.
        if (event.mediaCategory == 3) {
            timelapse = true;
        }

        endTime = event.endTime;
        startTime = event.startTime;
        int[] resolution = VideoResolutionUtil.getResolutionDimensions(event.resolutionId);
        width = resolution[0];
        height = resolution[1];
        final long durationSec = (endTime - startTime) / 1000L;
        bitrate = event.bitrate;

        frameRate = event.frameRate;

        // Without a trip record, the decoder choice, source count, collage mode and frame thinning
        // keep their previous values.
        Trip trip = AppDatabase.getTripDAO(context).getTrip(event.tripId);
        if (trip != null) {
            int primaryResId = trip.dvrResolutionIdPrimary;
            int secondaryResId = trip.dvrResolutionIdSecondary;
            // resolution id 3 is 1080p
            boolean areThereAny1080pCodecs = PrefsStore.getInstance(context).prefs.getInt("primary_dvr_resolution_id", 2) == 3;
            final DeviceConfig sinkCapability;
            synchronized (DeviceUtils.class) {
                sinkCapability = DeviceUtils.sink;
            }
            synchronized (DeviceUtils.class) {
            }
            areThereAny1080pCodecs = areThereAny1080pCodecs || primaryResId == 3 || secondaryResId == 3;
            // The software decoder is used only with a CameraSession sink and only when the saved
            // primary setting or either trip resolution is id 3.
            useSoftwareDecoder = sinkCapability instanceof CameraSession && areThereAny1080pCodecs;

            LMLogger.getInstance(context).logMessage(logTag, "setUseOfSoftwareEncoderAndDecoder",
                    "useSoftwareEncoder: " + false + ", useSoftwareDecoder: "
                            + useSoftwareDecoder + ", areThereAny1080pCodecs: " + areThereAny1080pCodecs, 2);
            sourceCount = trip.sourceCount;
            collageMode = trip.collageMode;
            // Only the event from the slower camera is thinned, down to its own rate. For example,
            // a road event at 15 fps with the other camera at 30 fps gets a 66666 µs interval.
            if (trip.sourceCount > 1) {
                secondaryFaster = trip.recorderFrameRateSecondary > trip.recorderFrameRate;
                if (collageMode != 2) {
                    if (event.type.equals("road") && trip.recorderFrameRate < trip.recorderFrameRateSecondary) {
                        frameRateReduced = true;
                        frameIntervalUs = 1000000 / trip.recorderFrameRate;
                        frameIntervalToleranceUs = frameIntervalUs / 4;
                    } else if (event.type.equals("driver") && trip.recorderFrameRateSecondary < trip.recorderFrameRate) {
                        frameRateReduced = true;
                        frameIntervalUs = 1000000 / trip.recorderFrameRateSecondary;
                        frameIntervalToleranceUs = frameIntervalUs / 4;
                    }
                }
            }
        }

        if(timelapse) {
            timelapseCaptureInterval = event.timelapseCaptureInterval;
            timelapseDisplayInterval = event.timelapseDisplayInterval;
            // A non-positive capture interval becomes 5 and a non-positive display interval
            // becomes 0.5. The display interval is capped at 10.
            if (timelapseCaptureInterval <= 0) {
                timelapseCaptureInterval = 5;
            }
            if (timelapseDisplayInterval <= 0) {
                timelapseDisplayInterval = 0.5;
            } else if (timelapseDisplayInterval > 10) {
                timelapseDisplayInterval = 10;
            }
        }
        extraInscription = event.extraInscription;
    }



    public void startDecoder() throws IOException {
        decoder.prepareForStart();
    }

    public void releaseResources() {
        if (decoder != null) {
            decoder.release();
        }
        if (frameConsumer != null) {
            frameConsumer.close();
        }
        // Nulling the consumer stops a second call from closing it again.
        frameConsumer = null;
    }


    public final void concatenateRecordings(OutputPaths paths) {
        // Skipped when there is no final path or when generation has already failed.
        if (DeviceUtils.isNullOrEmpty(paths.finalFile)) {
            return;
        }
        if (result.resultCode != 0) {
            return;
        }
        RecordedFileInfo[] recordedFiles = null;
        // Collage mode 2 splices only stream type 0 files; every other mode uses all of the trip's
        // files.
        if (collageMode == 2) {
            recordedFiles = AppDatabase.getRecordedFileAccessObj(context).getFilesForTripByStreamType(event.tripId, 0);
        } else {
            recordedFiles = AppDatabase.getRecordedFileAccessObj(context).getFilesForTrip(event.tripId);
        }
        MergePlan plan = new MergePlan(recordedFiles, isH265);
        TempFileCommitter concatenator = new TempFileCommitter(paths.finalFile, recordedFiles, plan);
        MergeRange mergeRange;
        BufferedOutputStream bos = null;
        RandomAccessFile raf = null;
        try {
            // Bytes go first to finalFile plus "tmp". replaceFromTemp runs only after every byte
            // in the range has been written.
            File tmp = new File(paths.finalFile + "tmp");
            tmp.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(tmp));
            mergeRange = plan.findRange(event);
            // A negative start index means the event lies outside the recordings, which is
            // reported as code 2.
            if (mergeRange.startFileIndex < 0) {
                result.resultCode = 2;
                return;
            }
            // The plan's start and end durations are used here as byte offsets into the first and
            // last files.
            int startFileOffset = mergeRange.startDuration;
            for (int i = mergeRange.startFileIndex; i <= mergeRange.endFileIndex; i++) {
                raf = new RandomAccessFile(new File(concatenator.fileInfos[i].accFilePath), "r");
                int bytesToRead = (int)raf.length();
                // First file: seek to the start offset. For example, offset 1000 in a 5000-byte
                // file leaves 4000 bytes to read.
                if (i == mergeRange.startFileIndex) {
                    raf.seek(startFileOffset);  // inclusive
                    bytesToRead = bytesToRead - startFileOffset;
                }
                // Last file: read up to endDuration. startFileOffset is 0 after the first file, so
                // only a single-file range subtracts the start; 1000 to 3000 reads 2000 bytes.
                if (i == mergeRange.endFileIndex) {
                    bytesToRead = mergeRange.endDuration - startFileOffset;    // exclusive
                }
                if (bytesToRead > 0) {
                    // Reads over 512 bytes get their own array. Smaller reads reuse the
                    // committer's buffer, which must hold at least bytesToRead bytes.
                    byte[] main = bytesToRead > 512 ? new byte[bytesToRead] : concatenator.buffer;
                    int totalBytesRead = 0, byRead = 0;
                    // Keeps reading because one read may return fewer bytes than asked. It stops
                    // at end of file or once bytesToRead bytes have been written.
                    while ((byRead = raf.read(main, 0, bytesToRead)) > 0) {
                        bos.write(main, 0, byRead);
                        totalBytesRead = totalBytesRead + byRead;
                        if (totalBytesRead >= bytesToRead) {
                            break;
                        }
                    }
                }
                raf.close();
                // Only the first file in the range starts partway through.
                startFileOffset= 0;
            }
            bos.flush();
            bos.close();
            bos = null;
            concatenator.replaceFromTemp();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result.resultCode = 1;
        } catch (IOException e) {
            e.printStackTrace();
            result.resultCode = 1;
        } finally {
            // Closes any stream that an exception left open.
            StreamUtils.closeQuietly(bos);
            StreamUtils.closeQuietly(raf);
        }
    }

    /**
     * The order matters: configure, file lookup, codec fallback, bitrate, decoder, consumer,
     * timeout, start point, converter, overlay, then decoding. Each step reads fields that the
     * steps before it set.
     */
    public GenerationResult generate(EventVideo event, OutputPaths paths, String resInfo) {
        final long processStart = DeviceUtils.getWallClockMillis();
        try {
            configure(event, paths, resInfo);
            if (!loadRecordedFiles()) {
                result.resultCode = 2;
                return result;
            }
            // The first file's swapUV flag applies to the whole clip.
            swapUV = recordedFiles[0].swapUV;
            if (isH265 == -1) {
                isH265 = StreamUtils.getExtension(recordedFiles[0].streamFilePath).equals("h265") ? 1 : 0;
            }
            computeBitrate();
            createDecoder();
            if (event.generationType.equals("image")) {
                frameConsumer = new EventImageGeneratorConsumer(context, 90, paths, width, height);
            } else {
                frameConsumer = new Mp4VideoEncoder(context, bitrate, frameRate, timelapse, timelapseDisplayInterval, timelapseCaptureInterval, paths, width, height, false);
            }
            final float bitrateMega = ((float)bitrate/(1000f * 1000f));
            // Example: a 60000 ms event at 4 Mbit/s gives 60000/20000 × 4 × 480000 = 5760000. That
            // is above the 480000 floor and is doubled to 11520000 for H.265.
            generationTimeoutUs = Math.round((endTime - startTime) / 20000f * (bitrateMega * 480000f));
            generationTimeoutUs = Math.max(generationTimeoutUs, 60 * 1000 * 8);

            if (isH265 == 1) {
                generationTimeoutUs = generationTimeoutUs * 2;
            }
            if (!advanceDecoder()) {
                result.resultCode = 2;
                return result;
            }
            // The converter must exist before generateVideo, whose first output-format callback
            // casts and fills it.
            createConverter();

            metadataOverlay = new InscriptionOverlay(
                    context,
                    width,
                    height,
                    event.metrics,
                    extraInscription,
                    event.timeZoneOffset);
            generateVideo();

            File output = new File(paths.outputFile);
            // A missing or empty output counts as a failure even when the decode loop ended
            // normally.
            if (!output.exists() || output.length() == 0) {
                throw new Exception("Generated file is invalid, exists=" + output.exists());
            }
            String info = "";
            if (timelapse) {
                info = ", timelapseCaptureInterval:" + event.timelapseCaptureInterval +
                        ", timelapseDisplayInterval: " + event.timelapseDisplayInterval;
            }
            LMLogger.getInstance(context).logMessage(logTag, "requestVid", event.fileName + " file generated " +
                    " in " + (DeviceUtils.getWallClockMillis() - processStart) +
                    ", video length - " + (endTime - startTime) + ", file size=" + output.length()
                    + ", finalBitrate=" + bitrate + ", bitrate=" + event.bitrate + ", isTimeLapseVideo=" + timelapse + ", type:" + event.type + ", frameRate:" + event.frameRate + ", resolutionId:" + event.resolutionId + info, 2);
        } catch (TimeoutException e) {
            LMLogger.getInstance(context).logError(logTag, "requestVid", "timeout", 2, e);
            sendErrorEvent(event, e);
            result.resultCode = 4;
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, because it was cleared when the exception was thrown.
            Thread.currentThread().interrupt();
            result.resultCode = 3;
        } catch (Exception e) {
            LMLogger.getInstance(context).logError(logTag, "requestVid", "unknown error", 2, e);
            sendErrorEvent(event, e);
            result.resultCode = 1;
        } finally {
            // Runs on every path, so the decoder and consumer are released before splicing or
            // cleanup.
            releaseResources();
        }
        if (result.resultCode == 0) {
            // Splicing can still change the result to 1 or 2, and the deletion below then handles
            // that.
            concatenateRecordings(paths);
        }
        if (result.resultCode != 0) {
            // removing files
            try {
                new File(paths.outputFile).delete();
            } catch (Exception e) {
            }
            try {
                new File(paths.finalFile).delete();
            } catch (Exception e) {
            }
        }
        // Covers the whole call, including splicing and deletion.
        result.timeTakenMs = DeviceUtils.getWallClockMillis() - processStart;
        return result;
    }

    public void createConverter() {
        frameConverter = new YuvConverter(context);
    }

    public void sendErrorEvent(EventVideo event, Exception e) {
        final long lastFailureTime = PrefsStore.getLong(context, "lastEventVideoGenerationErrorTS", 0L);
        final long currentTime = DeviceUtils.getWallClockMillis();
        final long thirtyMinutes = 30 * 60 * 1000;
        // Sends at most one error event per 30 minutes (1800000 ms). The timestamp is saved only
        // when an event is sent, so skipped failures do not extend the window.
        if ((currentTime - lastFailureTime) < thirtyMinutes) {
            LMLogger.getInstance(context).logNotice(logTag, "sendErrorEvent", "ignoring event, too soon");
            return;
        }
        final Event.EventBuilder builder = new Event.EventBuilder(context, "Error");
        if (logTag != null) {
            builder.put("module", logTag);
        }
        builder.put("reason", "exception while mp4 generation");
        String stacktrace = DeviceUtils.stackTraceToString(e);
        if (stacktrace != null) {
            builder.put("stacktrace", stacktrace);
        }
        builder.set("eventInfo", event.toJsonNode());
        EventReporter.finalizeEvent(context, builder);
        PrefsStore.putLong(context, "lastEventVideoGenerationErrorTS", currentTime);
    }

    public boolean waitForEncoder(int timeoutMS) throws InterruptedException {
        boolean needToSleep = false;

        // True when the decoder holds maxQueuedFrames (10) or more frames that were queued but not
        // yet decoded.
        boolean decoderHasSpaceAvailable = (decoder.queuedFrames - decoder.decodedFrames) >= maxQueuedFrames;

        // True when more than 3 frames were queued to the consumer but not yet encoded; for
        // example, 14 queued with 10 encoded causes a sleep.
        boolean encoderFrameQueueIsBusyFilling = (frameConsumer.getFramesQueueToEncoder() - frameConsumer.getPacketsEncoded()) > 3;

        needToSleep = decoderHasSpaceAvailable || encoderFrameQueueIsBusyFilling;

        if (needToSleep) {
            Thread.sleep(timeoutMS);
        }

        return needToSleep;
    }

}
