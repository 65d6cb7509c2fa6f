package dalladex.lib;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/** Metadata about a trip which is stored in the local db, including its upload state. */
@Keep
@SuppressWarnings("WeakerAccess")
@Entity(tableName = "trip_metadata")
public class TripMetadata {
    /**
     * Values stored in upload_state. Both constructors start a row at UNINITIALIZED.
     */
    public static final int UPLOAD_STATE_UNINITIALIZED = 0,
    UPLOAD_STATE_STARTED = 1,
    UPLOAD_STATE_STOPPED = 2;

    /** The values allowed in upload_state. */
    @IntDef({UPLOAD_STATE_UNINITIALIZED, UPLOAD_STATE_STARTED, UPLOAD_STATE_STOPPED})
    public @interface UploadStates {
    }

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String tripId;

    /** the current state of uploads for this trip. */
    @ColumnInfo(name = "upload_state")
    public int uploadState;

   @ColumnInfo(name = "is_upload_stats_done")
   public boolean isUploadStatsDone;

    @ColumnInfo(name = "should_upload")
    public boolean shouldUpload;

    @ColumnInfo(name = "should_upload_post_upload_stats")
    public boolean shouldUploadPostUploadStats;

    @ColumnInfo(name = "should_do_continuous_update")
    public boolean shouldDoContinuousUpdate;

    /** Next update timestamp for this trip */
    @ColumnInfo(name = "next_update_time_stamp")
    public long nextUpdateTimeStamp;

    @ColumnInfo(name = "uploaded_device_id")
    public String uploadedDeviceId;

    /** true, if events and attributes have been deleted for this trip */
    public boolean events_attributes_deleted;

    /**
     * Boxed but non-null, and set to the wall clock when the object is built.
     */
    public @NonNull
    Long timestamp;


    public TripMetadata(@NonNull String tripId, boolean shouldUpload, boolean
            shouldDoContinuousUpdate) {
        this(tripId, shouldUpload, shouldUpload /* shouldUploadPostUploadStats */,
                shouldDoContinuousUpdate);
    }

    @Ignore
    public TripMetadata(@NonNull String tripId, boolean shouldUpload, boolean shouldUploadPostUploadStats,
                        boolean shouldDoContinuousUpdate) {
        this.tripId = tripId;
        this.timestamp = DeviceUtils.getWallClockMillis();
        this.shouldUpload = shouldUpload;
        this.shouldUploadPostUploadStats = shouldUploadPostUploadStats;
        this.shouldDoContinuousUpdate = shouldDoContinuousUpdate;
        this.uploadState = UPLOAD_STATE_UNINITIALIZED;
        this.isUploadStatsDone = false;
    }
}
