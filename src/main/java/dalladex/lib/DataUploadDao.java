/*
 * Room data access for trips waiting to upload, with a query that returns them and a method that
 * counts them. getPendingTrips returns at most 10 trip and metadata rows. countPendingUploads
 * builds a similar SQL string by hand, choosing one of two ways to join failed_http_request based
 * on platform version. It then runs that SQL on the database of the generated DataUploadDaoImpl.
 * Both queries apply the same rules: upload flags, a finished or continuous-update state, due
 * times, unuploaded route files or events, and a pending retry record.
 */
package dalladex.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.List;

@Dao
public abstract class DataUploadDao {

    /**
     * A trip with upload_state 0 qualifies once it is finished or has continuous update on. A trip
     * with upload_state 1 qualifies if it is finished, or if continuous update is on and either an
     * unuploaded event has priority 100 or more, or its next update time has passed and it has
     * unuploaded route files or events with priority 50 or more. A trip joined to a failed request
     * is kept only if that request id fits the trip's current phase ("X", "onGoing_X" or
     * "continuous_X") and its retry is due. For example, a finished trip X with failed request "X"
     * due at 5000 is skipped at time 4000 but returned at 6000.
     */
    @Query("select " +
            "     trip.*," +
            " trip_metadata.* " +
            "from " +
            "      trip inner join trip_metadata on " +
            "        trip.trip_id = trip_metadata.id and" +
            "        trip_metadata.should_upload = 1 and" +
            "        (trip_metadata.upload_state =  1 or" +
            "        trip_metadata.upload_state = 0) " +
            "left join failed_http_request on (failed_http_request.request_id like '%' || trip.trip_id)" +
            "where ( ((trip_metadata.upload_state = 0) and" +
            " ( " + "(trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1" +
            " ) ) ) " +
            " or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or " +
            " ( trip_metadata.should_do_continuous_update = 1 and" +
            " (((trip_metadata.next_update_time_stamp <= :currentTimeInMillis) " +
            "   and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or" +
            " ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or" +
            " ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) ))" +
            " and (failed_http_request.request_id is null" +
            " or (" +
            "  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or " +
            " ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or " +
            " ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) and failed_http_request.next_attempt_timestamp <= :currentTimeInMillis))" + "limit 10")
    public abstract List<TripAndMetadata> getPendingTrips(long currentTimeInMillis) throws SQLiteFullException;

    /**
     * The result is the number of trips that pass the same tests as getPendingTrips, without its
     * limit of 10, for the given time in milliseconds.
     */
    public int countPendingUploads(long currentTimeInMillis) throws SQLiteFullException {
        // The failed-request join and filter differ by platform version
        boolean preOreo = DeviceUtils.isPreOreo();
        // Works only because Room's generated DataUploadDaoImpl is the concrete class, which
        // exposes __db.
        DataUploadDaoImpl impl = (DataUploadDaoImpl) this;
        // Before Oreo, the query uses the same LIKE join as getPendingTrips and checks the request
        // phase in the WHERE clause. On later versions, the join condition picks the request for
        // the trip's phase, so the WHERE clause only checks for no match or a due retry. Either
        // way, the SQL has exactly two ? placeholders, which is the 2 passed to acquire.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("" +
                "select " +
                "    count(trip.trip_id) from " +
                "      trip inner join trip_metadata on " +
                "        trip.trip_id = trip_metadata.id and" +
                "        trip_metadata.should_upload = 1 and" +
                "        (trip_metadata.upload_state =  1 or" +
                "        trip_metadata.upload_state = 0) " +
                (preOreo ?
                        "left join failed_http_request on (failed_http_request.request_id like '%' || trip.trip_id)" :
                        "left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or " +
                                " ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or " +
                                " ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) ") +
                "where ( ((trip_metadata.upload_state = 0) and" +
                " ( " + "(trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1" +
                " ) ) ) " +
                " or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or " +
                " ( trip_metadata.should_do_continuous_update = 1 and" +
                " (((trip_metadata.next_update_time_stamp <= ?) " +
                "   and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or" +
                " ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or" +
                " ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) ))" +
                " and " +
                (preOreo ?
                        "(failed_http_request.request_id is null" +
                                " or (" +
                                "  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or " +
                                " ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or " +
                                " ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) and failed_http_request.next_attempt_timestamp <= ?))" :
                        "(failed_http_request.request_id is null or failed_http_request.next_attempt_timestamp <= ?)"), 2);
        // The first placeholder is next_update_time_stamp and the second is
        // next_attempt_timestamp, and both get the same current time.
        query.bindLong(1, currentTimeInMillis);
        query.bindLong(2, currentTimeInMillis);
        impl.__db.assertNotSuspendingTransaction();
        // The false argument returns the cursor without copying it first, and the null argument
        // means no cancellation signal.
        Cursor cursor = DBUtil.query(impl.__db, query, false, null);
        try {
            // A count query yields one row, so the 0 fallback applies only if the cursor is
            // unexpectedly empty.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // The cursor is closed before the query goes back to Room's pool, on both the success
            // path and the exception path.
            cursor.close();
            query.release();
        }
    }
}
