package dalladex.lib;

/**
 * A further camera stream of a VideoRecorder: its sample ring, its segment writer, and the stream
 * file id and frame range of the segment it is writing, kept so the next event can be merged in.
 */
public class SecondaryRecorder {
    public final SampleBuffer frameBuffer;
    public final StubCallbackHandler segmentWriter;
    public String streamFileId;
    public int startFrame;
    public int endFrame;

    public SecondaryRecorder(SampleBuffer frameBuffer, StubCallbackHandler segmentWriter) {
        this.frameBuffer = frameBuffer;
        this.segmentWriter = segmentWriter;
    }
}
