package dalladex.lib;

/**
 * Segment writer of a video recorder: it records the stream from a start sample up to endFrame
 * into the file with id fileId. The recorder locks on payload while it changes the range.
 */
public class StubCallbackHandler implements Callback2 {
    public final Object payload = new Object();
    public boolean active;
    public int endFrame;
    public int fileId;
    public int startSampleIndex;
    public String streamFileId;
    public VideoRecorder.ReservedFrameRange listener;

    /**
     * Listener a VideoRecorder registers for the writer's file events (a ServiceCallbackAdapter
     * built with the recorder and its settings).
     */
    public interface Listener {
    }

    /** Starts a new file at the given sample; returns the new file id. */
    public int startRecording(int startSampleIndex, String streamFileId, DeviceSelector selector) {
        synchronized (payload) {
            this.startSampleIndex = startSampleIndex;
            this.streamFileId = streamFileId;
            active = true;
            return ++fileId;
        }
    }

    /** The id under which the stream from this sample is stored: its time in milliseconds. */
    public String createStreamFileId(NalUnit startSample) {
        return "stream_" + startSample.getTimestampMillis();
    }

    /** Reports the writer's state to the sink: 1 while a file is being written, else 0. */
    @Override
    public void handle(EventSink sink) {
        synchronized (payload) {
            sink.setResult(active ? 1 : 0);
        }
    }
}
