/*
 * Maps one row of recorded_files, keyed by the pair file_id and trip_id, so one file id can appear
 * once per trip. A row holds start and end timestamps, three path columns, a size, a storage id
 * and several flags. streamType holds one of the STREAM_TYPE values. Objects built in code start
 * with version 1, resolutionId 2 and the road stream type, and rows read by Room take the stored
 * values instead.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Keep
@Entity(primaryKeys = {"file_id", "trip_id"}, tableName = "recorded_files")
public class RecordedFileInfo {
    // These four ints are the values streamType is meant to hold. streamType starts at
    // STREAM_TYPE_ROAD, 0.
    public static final int STREAM_TYPE_ROAD = 0;
    public static final int STREAM_TYPE_DRIVER = 1;
    public static final int STREAM_TYPE_SIDE_BY_SIDE = 2;
    public static final int STREAM_TYPE_PIP = 3;

    // Room requires both parts of the composite key to be non-null when a row is inserted.
    @ColumnInfo(name = "file_id")
    @NonNull
    public String fileId;

    @ColumnInfo(name = "ready")
    public boolean ready;

    @ColumnInfo(name = "start_ts")
    public long startTS;

    @ColumnInfo(name = "end_ts")
    public long endTimeStamp;

    @ColumnInfo(name = "trip_id")
    @NonNull
    public String tripId;

    @ColumnInfo(name = "ins_file_path")
    public String insFilePath;

    @ColumnInfo(name = "stream_file_path")
    public String streamFilePath;

    @ColumnInfo(name = "acc_file_path")
    public String accFilePath;

    // Stored in column dvr as an int rather than a boolean, so values other than 0 and 1 survive a
    // round trip.
    @ColumnInfo(name = "dvr")
    public int forDvr;

    @ColumnInfo(name = "size")
    public long size;

    @ColumnInfo(name = "storage_id")
    @NonNull
    public String storageId;

    @ColumnInfo(name = "internal_storage")
    public boolean internalStorage;

    @ColumnInfo(name = "swap_u_v")
    public boolean swapUV;

    @ColumnInfo(name = "time_lapse")
    public boolean timeLapse;

    // These initializers apply only to objects created in code. Room overwrites them with the
    // stored column values when it loads a row.
    @ColumnInfo(name = "version")
    public int version = 1;

    @ColumnInfo(name = "resolutionId")
    public int resolutionId = 2;

    @ColumnInfo(name = "stream_type")
    public int streamType = STREAM_TYPE_ROAD;

    @Override
    public String toString() {
        // Prints streamType under the label streamFileType, so log searches must use that label.
        return "RecordedFileInfo{" +
                "ready=" + ready +
                ", fileId='" + fileId + '\'' +
                ", startTS=" + startTS +
                ", tripId='" + tripId + '\'' +
                ", endTimeStamp=" + endTimeStamp +
                ", insFilePath='" + insFilePath + '\'' +
                ", streamFilePath='" + streamFilePath + '\'' +
                ", accFilePath='" + accFilePath + '\'' +
                ", forDvr=" + forDvr +
                ", size=" + size +
                ", storageId='" + storageId + '\'' +
                ", internalStorage=" + internalStorage +
                ", swapUV=" + swapUV +
                ", timeLapse=" + timeLapse +
                ", version=" + version +
                ", resolutionId=" + resolutionId +
                ", streamFileType=" + streamType +
                '}';
    }
}
