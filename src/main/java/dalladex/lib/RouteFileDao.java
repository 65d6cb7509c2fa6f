/*
 * Room DAO with one query: the route files of a given trip that are not yet marked uploaded.
 */
package dalladex.lib;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class RouteFileDao {
    @Query("SELECT * FROM route_file_info WHERE uploaded = 0 AND trip_id = :tripId")
    public abstract List<RouteFileInfo> findNotUploadedByTrip(String tripId);
}
