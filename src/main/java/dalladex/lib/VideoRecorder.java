/*
 * Records event video clips from a circular frame buffer and stores their descriptions through the
 * DAO. noteEventAndStartRecording turns an event config into a frame range that reaches back the
 * config's past duration. It then either starts the segment writer or merges the event into the
 * recording already running, inserts EventVideo rows, and keeps the last event's files, range and
 * settings in fields for the next merge. noteEventAndStartRecordingSecondary does the same range
 * work for a SecondaryRecorder. Each of these runs under the payload lock of the writer it drives
 * and returns early once stop() has been called.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoRecorder implements Callback2 {
    public String cameraId;
    public int secondaryResolution;
    /**
     * Id returned by the primary writer's last startRecording. It is also copied into a secondary
     * writer's fileId before a secondary restart.
     */
    public int activeFileId;
    /**
     * Start and estimated end wall times of the last noted event. A matching merge widens them to
     * the earliest start and the latest end.
     */
    public long lastEventStartTime, lastEventEndTime;
    /**
     * bitrate is the last event's bitrate. lastStartFrame and lastEndFrame bound the range being
     * recorded, and a new event starting earlier forces a restart.
     */
    public int bitrate, lastEndFrame, lastStartFrame;
    public String sessionId;
    /**
     * File names and id of the last event's video. A merged event with matching types reuses these
     * instead of its own.
     */
    public String primaryFilename = "";
    public String secondaryFilename = "";
    public String primaryFileId = "";
    public String lastStreamFileId = "";
    public SampleBuffer frameBuffer;
    public boolean dvrEnabled;
    public int frameCount;
    public int frameRate;
    /**
     * Guards pendingCount in onSegmentFinished; the note methods lock on a writer's payload
     * instead.
     */
    public final Object lock = new Object();
    /**
     * Flags of the last event, combined on merge: a merged event requests a restart only if both
     * events did, and lastPrimaryEndTime keeps the later delete time.
     */
    public boolean lastRestartRequested;
    public long lastPrimaryEndTime;

    /**
     * Source and picture-in-picture types of the last event; both must match for a merge to reuse
     * its files. secondarySourceType is non-null when a separate driver file exists, so a restart
     * also moves that file onto the new stream id.
     */
    public String lastSourceType, lastPictureInPictureType, secondarySourceType;
    /**
     * Segments finished in DVR mode since the last reset, compared against the number of secondary
     * recorders.
     */
    public volatile int pendingCount = 0;

    @LMConstants.Resolution
    public int resolution;

    /**
     * Each entry's writer receives every sink passed to handle. Their count sets how many finished
     * segments onSegmentFinished waits for.
     */
    public final List<SecondaryRecorder> secondaryRecorders = new ArrayList<>();

    public final StubCallbackHandler.Listener fileEventListener;

    /**
     * When set, a completed round of finished segments triggers event video generation.
     */
    public boolean flushPending;

    public DallaDexDao eventDao;
    public final DallaDex recordingContext;

    public volatile boolean released = false;
    /**
     * Once stop() sets this, both note methods return straight away under their lock, so nothing
     * new is recorded or stored.
     */
    public volatile boolean stopped = false;
    /**
     * Set once the recorder's preview surface exists (SurfaceCallback).
     */
    public volatile boolean running = false;
    /**
     * Caller-supplied stream file id of the last event. A merge with matching types uses it in
     * place of the new caller value when it is non-empty.
     */
    public String streamFileIdOverride = null;

    /**
     * Writes primary segments. Its payload is the lock for noteEventAndStartRecording, so it must
     * be set before that method is called.
     */
    public StubCallbackHandler segmentWriter;
    public final ProcessingTask settings;

    public final Context context;

    public final int recorderIndex;

    public interface RecorderListener {}

    public static void setRunning(VideoRecorder recorder, boolean running) {
        recorder.running = running;
    }

    /**
     * Ends event recording: events noted afterwards are ignored.
     */
    public void stop() {
        stopped = true;
    }

    public VideoRecorder(DallaDex recordingContext,
                         @NonNull ProcessingTask settings,
                         int recorderIndex) {
        // Takes the context and DAO from the recording context, then builds the file event
        // listener from this recorder and its settings.
        this.recordingContext = recordingContext;
        this.context = recordingContext.getContext();
        this.eventDao = AppDatabase.getDao(context);
        this.settings = settings;
        this.recorderIndex = recorderIndex;
        fileEventListener = new ServiceCallbackAdapter(this,
                settings);
    }

    public void onSegmentFinished(File chunkFile, File primaryTerm, File finTerm,
                                  boolean dvrEnabled) {
        // Counts only in DVR mode; calls outside DVR mode change nothing. With two secondary
        // recorders, the third call resets the count to 0 and, if flushPending is set, asks the
        // pending task to generate event videos.
        synchronized (lock) {
            if (dvrEnabled) {
                pendingCount += 1;
                if (pendingCount > secondaryRecorders.size()) {
                    pendingCount = 0;
                    if (flushPending) {
                        recordingContext.pendingTask.triggerEventVideoGeneration();
                    }
                }
            }
        }
    }

    @Override
    public void handle(EventSink sink) {
        // The field is read once, so the null check and the call see the same writer.
        StubCallbackHandler writer = this.segmentWriter;
        if (writer != null) {
            writer.handle(sink);
        }

        for (SecondaryRecorder recorder : secondaryRecorders) {
            recorder.segmentWriter.handle(sink);
        }
    }

    public void noteEventAndStartRecordingSecondary(
            SecondaryRecorder recorder, final int relativeIndex,
            VideoPair videoPair, EventViolationConfig config) {
        // Holds the secondary writer's payload lock across the whole range update.
        synchronized (recorder.segmentWriter.payload) {
            if (stopped) {
                return;
            }

            // The buffer must be a CircularSampleBuffer. The sample at its read index, minus the
            // past duration in ms, picks the sync frame. Example: a read-index sample at 50,000 ms
            // with a 10 s past duration looks up 40,000 ms with findBestIndex.
            CircularSampleBuffer secondaryFrameBuffer = (CircularSampleBuffer) recorder.frameBuffer;
            final int startIndexPrimary = secondaryFrameBuffer.readIndex.get();

            long pastSpan = config.getPastDuration() * 1000;

            long timeStampPrimary = secondaryFrameBuffer.samples[startIndexPrimary].getTimestampMillis() - pastSpan;
            final int syncIndex = recorder.frameBuffer.findBestIndex(timeStampPrimary);

            int startFrameNum = recorder.frameBuffer.getSample(syncIndex).index;
            // Example: total duration 30, relativeIndex 15 and start frame 1000 give end frame
            // 1450.
            int endFrameNum = config.getTotalDuration() * relativeIndex + startFrameNum;

            // DVR mode records no stream here, so the id stays null and the DAO rows receive null.
            String streamFileId = dvrEnabled ? null : recorder.segmentWriter.createStreamFileId(recorder.frameBuffer.getSample(syncIndex));
            LMLogger.getInstance(context).logMessage("VideoRecorder",
                    "noteEventAndStartRecordingSecondary",
                    ", startFrameNum - " + startFrameNum
                            + ", endFrameNum - " + endFrameNum
                            + ", streamFileId - " + streamFileId
                            + ", dvrEnabled - " + dvrEnabled,
                    2);
            // When the writer is idle, a new recording starts at the sync frame and ends at
            // endFrameNum.
            if (!dvrEnabled && !recorder.segmentWriter.active) {
                recorder.segmentWriter.endFrame = endFrameNum;
                recorder.segmentWriter.startRecording(syncIndex, streamFileId, new DeviceSelector());
            } else if (!dvrEnabled) {
                // A start before the recorded range forces a restart under the new id; otherwise
                // the running id is kept.
                boolean shouldRestartRequest = startFrameNum < recorder.startFrame;
                if (!shouldRestartRequest) {
                    streamFileId = recorder.streamFileId;
                }
                // The range only grows. A running 1000-1450 with a new 900-1350 becomes 900-1450
                // with a restart under the new id, while a new 1100-1550 gives 1000-1550 under the
                // running id.
                startFrameNum = Math.min(startFrameNum, recorder.startFrame);
                endFrameNum = Math.max(endFrameNum, recorder.endFrame);
                eventDao.updateStreamFileId(videoPair.startVideo.fileName, streamFileId);
                if (videoPair.endVideo != null) {
                    eventDao.updateStreamFileId(videoPair.endVideo.fileName, streamFileId);
                }

                if (!dvrEnabled) {
                    recorder.segmentWriter.endFrame = endFrameNum;
                }
                if (shouldRestartRequest) {
                    // The restarted secondary writer takes the primary's activeFileId, and its old
                    // listener is cleared before it starts again.
                    recorder.segmentWriter.fileId = activeFileId;
                    recorder.segmentWriter.listener = null;
                    recorder.segmentWriter.startRecording(syncIndex, streamFileId, new DeviceSelector());
                }
                LMLogger.getInstance(context).logMessage("VideoRecorder",
                        "noteEventAndStartRecordingSecondary",
                        ", startFrameNum - " + startFrameNum
                                + ", endFrameNum - " + endFrameNum
                                + ", streamFileId - " + streamFileId
                                + ", dvrEnabled - " + dvrEnabled
                                + ", shouldRestartRequest - " + shouldRestartRequest,
                        2);
            }
            // Every path, DVR included, ends by reserving up to endFrameNum on the writer and
            // storing the id on the event's video rows.
            recorder.segmentWriter.listener = null;
            recorder.segmentWriter.listener = new ReservedFrameRange(endFrameNum) {
                };
            eventDao.updateStreamFileId(videoPair.startVideo.fileName, streamFileId);
            if (videoPair.endVideo != null) {
                eventDao.updateStreamFileId(videoPair.endVideo.fileName, streamFileId);
            }

            // Kept so that the next event on this secondary can be merged against this range.
            recorder.endFrame = endFrameNum;
            recorder.startFrame = startFrameNum;
            recorder.streamFileId = streamFileId;
        }
    }

    /**
     * Holds one frame index. The note methods attach an anonymous instance to a writer's listener,
     * carrying the event's end frame.
     */
    public abstract static class ReservedFrameRange {
        public int frameIndex;

        public ReservedFrameRange(int frame) {
            frameIndex = frame;
        }
    }

    /**
     * Builds an event named name from the map and hands the builder to cfg.createEvent.
     * Map.forEach needs API 24, so API 24 and later pass every entry to putOptional. Older
     * releases loop over the entries and copy only non-null values through put.
     */
    private void copyEventAttributes(ProcessingTask cfg,
                                     String name,
                                     HashMap<String, String> json) {
        Event.EventBuilder event = new Event.EventBuilder(context, name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            json.forEach(event::putOptional);
        } else {
            for (Map.Entry<String, String> entry: json.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();

                if (val != null) {
                    event.put(key, val);
                }
            }
        }

        cfg.createEvent(event);
    }

    @Nullable
    public final VideoPair noteEventAndStartRecording(
            EventFileNames fileNames,
            final EventViolationConfig cfg,
            String streamFileId,
            int timeStamp,
            int frameIndex,
            boolean restart
    ) {
        // Locks on the primary writer's payload, so segmentWriter must be non-null and frameBuffer
        // must be a CircularSampleBuffer. Returns null once stop() has been called; otherwise
        // returns the stored primary video and the optional secondary video.
        synchronized (segmentWriter.payload) {
            if (stopped) {
                return null;
            }

            CircularSampleBuffer primaryFrameBuffer = (CircularSampleBuffer) frameBuffer;
            final int startIndexPrimary = primaryFrameBuffer.readIndex.get();

            long pastSpan = cfg.getPastDuration() * 1000;

            // Looks back pastDuration seconds from the read-index sample, so 50,000 ms with a 10 s
            // past duration gives 40,000 ms.
            long timeStampPrimary = primaryFrameBuffer.samples[startIndexPrimary].getTimestampMillis() - pastSpan;

            final int startIndex = frameBuffer.findBestIndex(timeStampPrimary);

            long eventStartTime = frameBuffer.getSample(startIndex).presentationTime;
            // A zero presentation time is replaced by the current time minus the past span.
            if (eventStartTime == 0) {
                eventStartTime = DeviceUtils.getWallClockMillis() - cfg.getPastDuration() * 1000;
            }

            int startFrameNum = frameBuffer.getSample(startIndex).index;
            // Example: a total duration of 30 s at 15 fps from frame 2000 ends at frame 2450, and
            // a start time T gives an estimated end of T + 30,000 ms.
            int endFrameNum = cfg.getTotalDuration() * frameRate + startFrameNum;
            long estimatedSystemTimeForEndPkt = cfg.getTotalDuration() * 1000 + eventStartTime;

            String filename = fileNames.fileName;
            String secondaryFilename = fileNames.secondaryFileName;
            String fileid = fileNames.fileId;

            String sourceType = settings.getSourceType(cfg.getMediaType(),
                    cfg.getResolutionId(), true);
            // A separate layout records road as the primary and adds a driver secondary file.
            // Single-camera setups always use road as the picture-in-picture type.
            if (sourceType.equals("separate")) {
                sourceType = "road";
            }
            String pictureInPictureType = settings.cameraCount == 1 ? "road" :
                    settings.getSourceType(cfg.getMediaType(),
                            cfg.getResolutionId(), false).equals("pictureInPicture") ? cfg.getPictureInPictureType() : null;
            String sourceTypeSecondary = settings.getSourceType(cfg.getMediaType(),
                    cfg.getResolutionId(), true).equals("separate") ? "driver" : null;

            int videoResolution = DeviceUtils.getDvrResolutionId(settings.resolutionConfig,
                    sourceType, cfg.getPictureInPictureType());
            int videoResolutionDriver = DeviceUtils.getDvrResolutionId(settings.resolutionConfig,
                    "driver", cfg.getPictureInPictureType());
            // Each resolution is the lower of the config's value and the DVR setting.
            videoResolution = Math.min(cfg.getResolutionId(), videoResolution);
            videoResolutionDriver = Math.min(cfg.getDriverCameraVideoResolutionId(), videoResolutionDriver);

            int videoBitrate = DeviceUtils.estimateBitrateBps(videoResolution,
                    cfg.getQuality(), settings.getSourceConfig(sourceType));

            // The stored flag is the inverse of the caller's restart argument.
            boolean restartRequested = !restart;

            long videoDeleteTime = 0L;
            // The delete time is set only when EDVR is enabled both in the settings and for this
            // config. For example, 7 days adds 604,800,000 ms to the start time; otherwise it
            // stays 0.
            if (settings.edvrSettings.isEnabled() && cfg.getEnableForEDVR()) {
                videoDeleteTime = eventStartTime + (settings.edvrSettings.getConfig().numOfDays * 24*3600*1000L);
            }
            LMLogger.getInstance(context).logMessage("VideoRecorder", "noteEventAndStartRecording",
                    " eventStartTime - " + eventStartTime
                            + ", filename - " + filename + ":" + fileid
                            + ", startFrameNum - " + startFrameNum
                            + ", endFrameNum - " + endFrameNum
                            + ", estimatedSystemTimeForEndPkt - " + estimatedSystemTimeForEndPkt
                            + ", streamFileId - " + (String) null
                            + ", dvrEnabled - " + dvrEnabled
                            + ", videoDeleteTime - " + videoDeleteTime
                            + ", numOfDaysEDVR - " + settings.edvrSettings.getConfig().numOfDays,
                    2);

            String eventStreamFileId;
            if (!dvrEnabled) {
                // A running recording absorbs the new event instead of starting another one.
                if (segmentWriter.active) {
                    // a recording is already running: merge with the previous event
                    boolean typesMatch = sourceType.equals(lastSourceType);
                    if (typesMatch && sourceType.equals("pictureInPicture")) {
                        typesMatch = pictureInPictureType != null && pictureInPictureType.equals(lastPictureInPictureType);
                    }
                    // An event starting before the running range needs a restart, which continues
                    // with a new stream file id made from the start sample.
                    boolean restartRequired = startFrameNum < lastStartFrame;
                    eventStreamFileId = restartRequired
                            ? segmentWriter.createStreamFileId(frameBuffer.getSample(startIndex))
                            : this.lastStreamFileId;

                    int startFrameNumFinal = Math.min(startFrameNum, lastStartFrame);
                    endFrameNum = Math.max(endFrameNum, lastEndFrame);

                    // With matching types, the event reuses the running event's files and keeps
                    // the stronger values: the higher resolution and bitrate, the earliest start,
                    // the latest end and delete time, and a restart flag only if both events asked
                    // for one. The existing rows are updated to these values. When the types
                    // differ, the event keeps its own files but still shares the widened range and
                    // stream id.
                    if (typesMatch) {
                        filename = primaryFilename;
                        fileid = primaryFileId;
                        secondaryFilename = this.secondaryFilename;
                        videoResolution = Math.max(resolution, videoResolution);
                        videoBitrate = Math.max(bitrate, videoBitrate);
                        videoResolutionDriver = Math.max(secondaryResolution, videoResolutionDriver);
                        if (streamFileIdOverride != null && streamFileIdOverride.length() > 0) {
                            streamFileId = streamFileIdOverride;
                        }
                        videoDeleteTime = Math.max(videoDeleteTime, lastPrimaryEndTime);
                        restartRequested = restartRequested && lastRestartRequested;
                        eventStartTime = Math.min(eventStartTime, lastEventStartTime);
                        estimatedSystemTimeForEndPkt = Math.max(estimatedSystemTimeForEndPkt, lastEventEndTime);

                        // Update should only happen when we merge same event with same filename
                        eventDao.updateEventVideo(filename, fileid, eventStreamFileId,
                                eventStartTime,
                                estimatedSystemTimeForEndPkt,
                                videoResolution,
                                videoBitrate,
                                restartRequested, videoDeleteTime);

                        if (sourceTypeSecondary != null) {
                            int videoBitrateDriver = DeviceUtils.estimateBitrateBps(videoResolutionDriver,
                                    cfg.getQuality(), settings.getSourceConfig(sourceTypeSecondary));
                            eventDao.updateEventVideo(secondaryFilename, null, eventStreamFileId,
                                    eventStartTime,
                                    estimatedSystemTimeForEndPkt,
                                    videoResolutionDriver,
                                    videoBitrateDriver,
                                    restartRequested, videoDeleteTime);
                        }

                        LMLogger.getInstance(context).logMessage("VideoRecorder",
                                "noteEventAndStartRecording",
                                " MERGING eventStartTime - " + eventStartTime
                                        + ", filename - " + filename + ":" + fileid
                                        + ", startFrameNum - " + startFrameNumFinal
                                        + ", endFrameNum - " + endFrameNum
                                        + ", estimatedSystemTimeForEndPkt - " + estimatedSystemTimeForEndPkt
                                        + ", streamFileId - " + eventStreamFileId
                                        + ", dvrEnabled - " + dvrEnabled
                                        + ", shouldRestartRequest - " + restartRequired,
                                2);
                    }

                    segmentWriter.endFrame = endFrameNum;
                    // A restart moves the previous files onto the new stream id. It then starts
                    // the writer again from the new start frame under the current activeFileId and
                    // stores the id it returns.
                    if (restartRequired) {
                        eventDao.updateStreamFileId(primaryFilename, eventStreamFileId);
                        if (secondarySourceType != null) {
                            eventDao.updateStreamFileId(this.secondaryFilename, eventStreamFileId);
                        }
                        segmentWriter.fileId = activeFileId;
                        segmentWriter.listener = null;
                        activeFileId = segmentWriter.startRecording(startIndex, eventStreamFileId, new DeviceSelector());
                    }

                    startFrameNum = startFrameNumFinal;
                } else {
                    // When the writer is idle, the event gets a new stream id from the start
                    // sample and a fresh recording.
                    eventStreamFileId = segmentWriter.createStreamFileId(frameBuffer.getSample(startIndex));
                    segmentWriter.endFrame = endFrameNum;
                    activeFileId = segmentWriter.startRecording(startIndex, eventStreamFileId, new DeviceSelector());
                }
            } else {
                // DVR mode starts no writer, and the videos get a null stream id.
                eventStreamFileId = null;
            }

            segmentWriter.listener = null;
            segmentWriter.listener = new ReservedFrameRange(endFrameNum) {
                };

            // Two ids are drawn up front, one for each possible video row.
            long[] uniqueIds = {DeviceUtils.uniqueLong(), DeviceUtils.uniqueLong()};

            EventVideo eventVideo = new EventVideo(sessionId, filename,
                    fileid, eventStreamFileId, eventStartTime, estimatedSystemTimeForEndPkt,
                    videoResolution, videoBitrate, streamFileId,
                    timeStamp, frameCount, restartRequested, videoDeleteTime, 0, frameIndex,
                    uniqueIds[0], null, cameraId, sourceType,
                    pictureInPictureType, null, settings.getSourceConfig(sourceType));
            // The primary row is always inserted; the secondary row only for a separate layout.
            eventDao.insertEventVideo(eventVideo);

            EventVideo secondaryVideo = null;
            if (sourceTypeSecondary != null) {
                int videoBitrateDriver = DeviceUtils.estimateBitrateBps(videoResolutionDriver,
                        cfg.getQuality(), settings.getSourceConfig(sourceTypeSecondary));

                secondaryVideo = new EventVideo(sessionId, secondaryFilename,
                        null, eventStreamFileId, eventStartTime, estimatedSystemTimeForEndPkt,
                        videoResolutionDriver, videoBitrateDriver, streamFileId,
                        timeStamp, frameCount, restartRequested, videoDeleteTime, 0, frameIndex,
                        uniqueIds[1], null, cameraId, sourceTypeSecondary,
                        null, null, settings.getSourceConfig(sourceTypeSecondary));
                eventDao.insertEventVideo(secondaryVideo);
            }

            // The state saved here feeds the next call's merge: files, settings, range and types
            // as finally chosen, including any merged values.
            lastPrimaryEndTime = videoDeleteTime;
            lastRestartRequested = restartRequested;

            // The caller's stream id, or the override that replaced it on a merge, becomes the
            // next override.
            streamFileIdOverride = streamFileId;

            resolution = videoResolution;
            secondaryResolution = videoResolutionDriver;
            primaryFilename = filename;
            this.secondaryFilename = secondaryFilename;
            primaryFileId = fileid;
            lastStreamFileId = eventStreamFileId;

            bitrate = videoBitrate;
            lastEventStartTime = eventStartTime;
            lastEventEndTime = estimatedSystemTimeForEndPkt;
            lastEndFrame = endFrameNum;
            lastStartFrame = startFrameNum;

            lastSourceType = sourceType;
            lastPictureInPictureType = pictureInPictureType;
            secondarySourceType = sourceTypeSecondary;

            EventReporter.postDebugEvent(-352);
            return new VideoPair(eventVideo, secondaryVideo);
        }
    }
}
