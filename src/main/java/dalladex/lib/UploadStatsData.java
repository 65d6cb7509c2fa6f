/*
 * Maps trip_id and upload_state query columns; lacking @Entity, Room creates no table for it.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.room.ColumnInfo;

@Keep
public class UploadStatsData {

    @ColumnInfo(name = "trip_id")
    public String tripId;

    @ColumnInfo(name = "upload_state")
    public int uploadState;
}
