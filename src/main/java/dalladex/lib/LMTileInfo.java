/*
 * Room entity for table tile_info, with one row per tile keyed by tileId. Each row holds the
 * tile's latitude and longitude bounds, its file path, an optional overrides file path and three
 * timestamps. The constructor sets only the id and bounds, so the other columns keep Java defaults
 * until assigned.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "tile_info")
public class LMTileInfo {

    /**
     * Starts at 2 for each new instance unless reassigned.
     */
    @ColumnInfo(name = "version")
    public int version = 2;

    @NonNull
    @ColumnInfo(name = "tile_id")
    @PrimaryKey
    public int tileId;

    @ColumnInfo(name = "lat_min")
    public double latMin;

    @ColumnInfo(name = "lon_min")
    public double lonMin;

    @ColumnInfo(name = "lat_max")
    public double latMax;

    @ColumnInfo(name = "lon_max")
    public double lonMax;

    @ColumnInfo(name = "file_path")
    public String filePath;

    /**
     * The only column marked nullable, and toString leaves it out.
     */
    @Nullable
    @ColumnInfo(name = "overrides_file_path")
    public String overridesFilePath;

    @ColumnInfo(name = "download_timestamp")
    public long downloadTimestamp;

    @ColumnInfo(name = "last_update_timestamp")
    public long lastUpdateTimestamp;

    @ColumnInfo(name = "next_update_timestamp")
    public long nextUpdateTimestamp;

    /**
     * filePath and overridesFilePath stay null and the timestamps stay 0 until set.
     */
    public LMTileInfo(int tileId, double latMin, double lonMin, double latMax, double lonMax) {
        this.tileId = tileId;
        this.latMin = latMin;
        this.lonMin = lonMin;
        this.latMax = latMax;
        this.lonMax = lonMax;
    }

    public double getLatMin() {
        return latMin;
    }

    public double getLonMin() {
        return lonMin;
    }

    public double getLatMax() {
        return latMax;
    }

    public double getLonMax() {
        return lonMax;
    }

    @Override
    public String toString() {
        return "LMTileInfo{" +
                "tileId=" + tileId +
                ", latMin=" + latMin +
                ", lonMin=" + lonMin +
                ", latMax=" + latMax +
                ", lonMax=" + lonMax +
                ", filePath='" + filePath + '\'' +
                ", downloadTimestamp=" + downloadTimestamp +
                ", lastUpdateTimestamp=" + lastUpdateTimestamp +
                ", nextUpdateTimestamp=" + nextUpdateTimestamp +
                ", version=" + version +
                '}';
    }
}
