package dalladex.lib;

/**
 * The frame listener of a VideoDecoderPipeline: passes frames to the analysis consumer and keeps
 * the state of the one-time status reports and of the calibration video.
 */
public class VideoAnalysisListener implements Marker2 {
    public final ProcessingTask eventManager;
    public FrameConsumer frameConsumer;
    public int framesProcessed = 0;
    public boolean recordingEnabledReported = false;
    public boolean analysisStartedReported = false;
    public boolean calibrationDone = false;
    /**
     * -1 until the first frame starts the calibration timer.
     */
    public long calibrationStartTime = -1L;

    public VideoAnalysisListener(ProcessingTask eventManager, FrameConsumer frameConsumer) {
        this.eventManager = eventManager;
        this.frameConsumer = frameConsumer;
    }
}
