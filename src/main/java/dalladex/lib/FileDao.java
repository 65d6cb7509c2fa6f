/*
 * Room data access for the lm_file_info table. Room implements the annotated methods. The
 * hand-written ones cast this object to the generated FileDaoImpl and use its database, insertion
 * adapter and prepared statements directly. Each hand-written write runs in its own transaction,
 * which a finally block always ends. Both stats queries use the same SQL to select trips whose
 * post-upload statistics can be sent. The count queries report pending files and files that can be
 * uploaded now. The hand-written database methods assert that no suspending Room transaction is
 * active before they touch the database, so callers must not invoke them from inside one.
 */
package dalladex.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for lm_file_info. The hand-written methods cast this to FileDaoImpl to reach
 * its database and prepared statements, so they work only on the Room-generated instance.
 */
@Dao
public abstract class FileDao {

    /**
     * Inserts all given rows in one call. A row that conflicts with an existing key or unique
     * constraint is skipped and does not fail the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertFileInfos(LMFileInfo[] files) throws SQLiteFullException;

    public void insertFileInfo(LMFileInfo fileInfo) {
        FileDaoImpl impl = (FileDaoImpl) this;
        impl.database.assertNotSuspendingTransaction();
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the insert back.
        impl.database.beginTransaction();
        try {
            impl.__insertionAdapterOfLMFileInfo.insert(fileInfo);
            impl.database.setTransactionSuccessful();
        } finally {
            impl.database.endTransaction();
        }
    }

    /**
     * Returns null when no row has this file name. If several rows share the name, LIMIT 1 returns
     * one of them.
     */
    @Query("SELECT * FROM   lm_file_info " +
            "WHERE  file_name = :fileName " +
            "LIMIT  1 ")
    public abstract LMFileInfo getFileInfoByName(String fileName) throws SQLiteFullException;

    /**
     * Trips whose upload statistics are due: stats upload is enabled for the trip, the upload
     * status changed since it was last reported, no failed request is waiting for a retry, and
     * either none of the trip's files are still pending, the status is more than an hour old,
     * or the event has a priority of 100 or more.
     */
    public List<UploadStatsData> getTripsToUploadStats() throws SQLiteFullException {
        // A single clock reading is bound to both placeholders, so the retry-due test and the
        // one-hour staleness test compare against the same instant.
        long now = DeviceUtils.getWallClockMillis();
        FileDaoImpl impl = (FileDaoImpl) this;
        // The events join applies only to non-pathInfo files and the route_file_info join only to
        // pathInfo files, so at most one of them matches. A row passes when neither matched or the
        // matched one is uploaded. A failed_http_request row for 'uploadStatistics_' plus the trip
        // id holds the trip until now is strictly past next_attempt_timestamp. For the hour rule,
        // a status stamped at 1000000 qualifies once now exceeds 4600000. GROUP BY returns one row
        // per trip.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT lm_file_info.trip_id, upload_state FROM   lm_file_info INNER JOIN trip_metadata    ON trip_metadata.id = lm_file_info.trip_id    AND trip_metadata.should_upload_post_upload_stats = 1    AND ( lm_file_info.upload_status_timestamp != lm_file_info.last_updated_upload_status_timestamp )    AND lm_file_info.target_event_index IS NOT NULL    AND lm_file_info.target_event_key IS NOT NULL    AND lm_file_info.upload = 1    AND  trip_metadata.upload_state != 0 INNER JOIN trip    ON trip.trip_id = lm_file_info.trip_id LEFT JOIN failed_http_request    ON (failed_http_request.request_id = 'uploadStatistics_' || lm_file_info.trip_id )  LEFT JOIN events ON (events.trip_id = lm_file_info.trip_id AND events.event_index = lm_file_info.target_event_index AND (lm_file_info.category != 'pathInfo') )  LEFT JOIN route_file_info ON (route_file_info.trip_id = lm_file_info.trip_id AND lm_file_info.category = 'pathInfo' AND route_file_info.file_index = lm_file_info.target_event_index AND route_file_info.name = lm_file_info.file_name) WHERE  ( failed_http_request.request_id IS NULL OR ? > failed_http_request.next_attempt_timestamp )    AND ((events.uploaded IS NULL AND route_file_info.uploaded IS NULL) OR (events.uploaded = 1 OR route_file_info.uploaded = 1))    AND ( (trip.trip_id not in (SELECT trip_id                 FROM   lm_file_info                 WHERE  lm_file_info.upload = 1                        AND lm_file_info.trip_id is not null                        AND lm_file_info.uploaded = 0                        AND lm_file_info.dropped = 0                 GROUP  BY trip_id))        OR (? > (lm_file_info.upload_status_timestamp + 3600000))        OR (events.priority IS NOT NULL AND events.priority >= 100)) GROUP  BY lm_file_info.trip_id ",
                2);
        query.bindLong(1, now);
        query.bindLong(2, now);
        impl.database.assertNotSuspendingTransaction();
        // No cancellation signal is passed, so the query runs to completion. The cursor must be
        // closed in the finally block below.
        Cursor cursor = DBUtil.query(impl.database, query, false, null);
        List<UploadStatsData> result;
        try {
            // Throws IllegalArgumentException if the result lacks the column, before any row is
            // read.
            int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
            int uploadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_state");
            // Sized from the row count, which after grouping is one row per trip.
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                UploadStatsData data = new UploadStatsData();
                data.tripId = cursor.getString(tripIdIndex);
                data.uploadState = cursor.getInt(uploadStateIndex);
                result.add(data);
            }
        } finally {
            // The cursor and the query are released even if reading throws. The released
            // RoomSQLiteQuery returns to Room's shared pool and must not be used afterwards.
            cursor.close();
            query.release();
        }
        return result;
    }

    /**
     * Runs the same selection as getTripsToUploadStats with LIMIT 1. It uses the caller's
     * timestamp instead of the current clock, so the answer holds for that instant. Returns true
     * when at least one trip qualifies.
     */
    public boolean hasTripsToUploadStats(long timestamp) throws SQLiteFullException {
        FileDaoImpl impl = (FileDaoImpl) this;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT lm_file_info.trip_id, upload_state FROM   lm_file_info INNER JOIN trip_metadata    ON trip_metadata.id = lm_file_info.trip_id    AND trip_metadata.should_upload_post_upload_stats = 1    AND ( lm_file_info.upload_status_timestamp != lm_file_info.last_updated_upload_status_timestamp )    AND lm_file_info.target_event_index IS NOT NULL    AND lm_file_info.target_event_key IS NOT NULL    AND lm_file_info.upload = 1    AND  trip_metadata.upload_state != 0 INNER JOIN trip    ON trip.trip_id = lm_file_info.trip_id LEFT JOIN failed_http_request    ON (failed_http_request.request_id = 'uploadStatistics_' || lm_file_info.trip_id )  LEFT JOIN events ON (events.trip_id = lm_file_info.trip_id AND events.event_index = lm_file_info.target_event_index AND (lm_file_info.category != 'pathInfo') )  LEFT JOIN route_file_info ON (route_file_info.trip_id = lm_file_info.trip_id AND lm_file_info.category = 'pathInfo' AND route_file_info.file_index = lm_file_info.target_event_index AND route_file_info.name = lm_file_info.file_name) WHERE  ( failed_http_request.request_id IS NULL OR ? > failed_http_request.next_attempt_timestamp )    AND ((events.uploaded IS NULL AND route_file_info.uploaded IS NULL) OR (events.uploaded = 1 OR route_file_info.uploaded = 1))    AND ( (trip.trip_id not in (SELECT trip_id                 FROM   lm_file_info                 WHERE  lm_file_info.upload = 1                        AND lm_file_info.trip_id is not null                        AND lm_file_info.uploaded = 0                        AND lm_file_info.dropped = 0                 GROUP  BY trip_id))        OR (? > (lm_file_info.upload_status_timestamp + 3600000))        OR (events.priority IS NOT NULL AND events.priority >= 100)) GROUP  BY lm_file_info.trip_id  limit 1",
                2);
        query.bindLong(1, timestamp);
        query.bindLong(2, timestamp);
        impl.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(impl.database, query, false, null);
        List<UploadStatsData> result;
        try {
            int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
            int uploadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload_state");
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                UploadStatsData data = new UploadStatsData();
                data.tripId = cursor.getString(tripIdIndex);
                data.uploadState = cursor.getInt(uploadStateIndex);
                result.add(data);
            }
        } finally {
            cursor.close();
            query.release();
        }
        // Because of LIMIT 1 the list holds zero or one element, and only whether it is empty
        // matters.
        return result.size() != 0;
    }


    /**
     * Affects every row with this name. A name with no row changes nothing.
     */
    @Query("UPDATE lm_file_info SET upload = 1 WHERE file_name = :fileName")
    public abstract void markForUpload(String fileName) throws SQLiteFullException;

    /**
     * Dropped files are excluded from both counts and from the stats queries' pending-file
     * subquery.
     */
    @Query("UPDATE lm_file_info SET    dropped = 1 WHERE  file_name = :fileName ")
    public abstract void markDropped(String fileName) throws SQLiteFullException;

    /**
     * Counts files flagged for upload that are neither uploaded nor dropped. The same three
     * conditions define a pending file in the stats queries.
     */
    @Query("SELECT COUNT(file_name) FROM lm_file_info WHERE upload = 1 AND uploaded = 0 AND dropped = 0")
    public abstract int countPendingFiles() throws SQLiteFullException;

    /**
     * Room matches the row by the entity's primary key, not by file name.
     */
    @Delete
    public abstract void deleteFileInfo(LMFileInfo fileInfo) throws SQLiteFullException;

    @Query("DELETE FROM lm_file_info WHERE file_name = :fileName")
    public abstract void deleteByFileName(String fileName) throws SQLiteFullException;

    /**
     * If the upload status is UPLOADED, uploaded is set to 1 and uploaded_at to the current time.
     */
    public void updateUploadStatus(String fileName, String status, String requestId, String requestType,
                                   long fileSize, String errorResponseCode, String errorMessage, int retryCount) throws SQLiteFullException {
        // status must be non-null, since equals is called on it. Only the exact string UPLOADED
        // sets uploaded to 1 and records an uploaded_at time. Any other status binds 0 and NULL.
        Long uploadedAt;
        if (status.equals("UPLOADED")) {
            uploadedAt = DeviceUtils.getWallClockMillis();
        } else {
            uploadedAt = null;
        }
        int uploaded = status.equals("UPLOADED") ? 1 : 0;
        // A separate clock reading, bound at position 5 independently of uploadedAt.
        long now = DeviceUtils.getWallClockMillis();
        FileDaoImpl impl = (FileDaoImpl) this;
        impl.database.assertNotSuspendingTransaction();
        // Bind positions 1 to 11 must follow the placeholder order of the generated statement. A
        // null string argument binds SQL NULL instead of being passed to bindString.
        SupportSQLiteStatement statement = impl.__preparedStmtOfUpdateUploadStatus.acquire();
        statement.bindLong(1, uploaded);
        statement.bindString(2, status);
        if (requestId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, requestId);
        }
        if (requestType == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, requestType);
        }
        statement.bindLong(5, now);
        if (uploadedAt == null) {
            statement.bindNull(6);
        } else {
            statement.bindLong(6, uploadedAt);
        }
        statement.bindLong(7, fileSize);
        if (errorResponseCode == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, errorResponseCode);
        }
        if (errorMessage == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, errorMessage);
        }
        statement.bindLong(10, retryCount);
        if (fileName == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, fileName);
        }
        // The statement is fully bound before the transaction begins. The finally block ends the
        // transaction and releases the statement for reuse even when the update throws.
        impl.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            impl.database.setTransactionSuccessful();
        } finally {
            impl.database.endTransaction();
            impl.__preparedStmtOfUpdateUploadStatus.release(statement);
        }
    }

    /**
     * update 'file_path' based on 'file_name' provided
     */
    public int updateFileStatus(String fileName, String status) {
        // Binds status at position 1 and the file name at position 2. Returns the row count
        // reported by executeUpdateDelete, committed in its own transaction.
        FileDaoImpl impl = (FileDaoImpl) this;
        impl.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = impl.__preparedStmtOfUpdateFileStatus.acquire();
        if (status == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, status);
        }
        if (fileName == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, fileName);
        }
        impl.database.beginTransaction();
        int updated;
        try {
            updated = statement.executeUpdateDelete();
            impl.database.setTransactionSuccessful();
        } finally {
            impl.database.endTransaction();
            impl.__preparedStmtOfUpdateFileStatus.release(statement);
        }
        return updated;
    }


    /**
     * Writes each file's upload status timestamp, one statement per file.
     */
    public void updateUploadStatusTimestamp(List<LMFileInfo> files, String id) throws SQLiteFullException {
        // Each file gets its own acquired statement and transaction, so an exception partway
        // through leaves the files already processed committed. The same id is bound for every
        // file, and an empty list does nothing.
        for (LMFileInfo file : files) {
            String fileName = file.fileName;
            long uploadStatusTimestamp = file.uploadStatusTimestamp;
            FileDaoImpl impl = (FileDaoImpl) this;
            impl.database.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfUpdateUploadStatusTimestamp.acquire();
            statement.bindLong(1, uploadStatusTimestamp);
            if (id == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, id);
            }
            if (fileName == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, fileName);
            }
            impl.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.database.setTransactionSuccessful();
            } finally {
                impl.database.endTransaction();
                impl.__preparedStmtOfUpdateUploadStatusTimestamp.release(statement);
            }
        }
    }


    /**
     * Updates 'metadata' for the given id.
     * @return number of rows updated
     */
    @Query("UPDATE lm_file_info SET metadata = :metaData WHERE id = :id")
    public abstract int updateMetadata(long id, String metaData) throws SQLiteFullException;


    /**
     * Touches no database. Keeps the input order and includes null or duplicate names as they are,
     * so an empty list gives an empty list.
     */
    public List<String> getFileNames(List<LMFileInfo> files) {
        List<String> fileNames = new ArrayList<>();
        for (LMFileInfo file : files) {
            fileNames.add(file.fileName);
        }
        return fileNames;
    }

    /**
     * A file whose name has a failed_http_request record counts only once next_attempt_timestamp
     * is at or before the given time. For a retry due at 5000, passing 5000 counts the file and
     * passing 4999 does not. pathInfo files also need ready = 1.
     */
    @Query("SELECT COUNT(file_name) FROM lm_file_info LEFT JOIN failed_http_request ON lm_file_info.file_name = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= :currentTimeInMillis) AND upload = 1 AND uploaded = 0 AND dropped = 0 AND (ready = 1 OR category != 'pathInfo')")
    public abstract int countUploadableFiles(long currentTimeInMillis) throws SQLiteFullException;
}
