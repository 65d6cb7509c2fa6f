package dalladex.lib;

/**
 * Where a live preview is streamed: a Kinesis Video stream name and its AWS region.
 */
public class LiveStreamDetails {
    public final String liveStreamName;
    public final String awsRegion;

    public LiveStreamDetails(String liveStreamName, String awsRegion) {
        this.liveStreamName = liveStreamName;
        this.awsRegion = awsRegion;
    }
}
