/*
 * Holds one row read from videoDataDB_v0 by VideoDataStore.loadVideoList for queueEventVideos.
 */
package dalladex.lib;

public class VideoEventRow {
    public String fileName;
    public String tripDocName;
    public String startTimestamp;
    public String endTimestamp;
    public int resolution;
    public int bitrate;
    public int metrics;
    public String tripId;
    public String extraInscription;
}
