/*
 * Room data access for the recorded_files table, mapping each RecordedFileInfo field to one of
 * seventeen columns. The constructor builds two insert adapters (abort on conflict and replace on
 * conflict), a delete adapter keyed by file id and trip id, and an update statement. Each query
 * method acquires a pooled RoomSQLiteQuery, binds its parameters, runs it against the database and
 * copies every row into a new RecordedFileInfo. Bind order must match the column list in
 * createQuery, and rows are read by column name, so a schema change has to be made in both places.
 * Every query closes its cursor and releases its statement in finally.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

final public class RecordedFileStore extends RecordedFileDao {
    /**
     * Shared by every adapter and query; each query checks assertNotSuspendingTransaction on it
     * before running.
     */
    public final RoomDatabase database;
    /**
     * INSERT OR ABORT: a row that breaks a uniqueness constraint makes the insert fail rather than
     * overwrite the existing row.
     */
    public final EntityInsertionAdapter<RecordedFileInfo> insertAbortAdapter;
    /**
     * INSERT OR REPLACE: a conflicting existing row is removed and the new row takes its place.
     */
    public final EntityInsertionAdapter<RecordedFileInfo> insertReplaceAdapter;
    /**
     * Deletes by the pair file_id and trip_id, so the entity passed in only needs those two fields
     * set.
     */
    public final EntityDeletionOrUpdateAdapter<RecordedFileInfo> deleteAdapter;
    /**
     * Marks a file finished by setting ready to 1 along with its final size, end_ts and
     * acc_file_path; the caller binds parameters in the order size, end_ts, acc_file_path,
     * file_id, trip_id.
     */
    public final SharedSQLiteStatement updateStatement;

    /**
     * Only builds statement objects here; no SQL runs until an adapter or query is used.
     */
    public RecordedFileStore(final RoomDatabase database) {
        this.database = database;
        insertAbortAdapter = new EntityInsertionAdapter<RecordedFileInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RecordedFileInfo value) {
                // Placeholders 1 to 17 follow the column order in createQuery. Booleans are stored
                // as 1 or 0, and reads treat any nonzero value as true.
                statement.bindLong(1, value.ready ? 1 : 0);
                // An absent string is bound as SQL NULL through bindNull instead of passing null
                // to bindString; each nullable text column uses the same pattern.
                if (value.fileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.fileId);
                }
                statement.bindLong(3, value.startTS);
                if (value.tripId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.tripId);
                }
                statement.bindLong(5, value.endTimeStamp);
                if (value.insFilePath == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.insFilePath);
                }
                if (value.streamFilePath == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.streamFilePath);
                }
                if (value.accFilePath == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.accFilePath);
                }
                // forDvr is stored as a plain integer, not as a 0/1 flag.
                statement.bindLong(9, value.forDvr);
                statement.bindLong(10, value.size);
                if (value.storageId == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.storageId);
                }
                statement.bindLong(12, value.internalStorage ? 1 : 0);
                statement.bindLong(13, value.swapUV ? 1 : 0);
                statement.bindLong(14, value.timeLapse ? 1 : 0);
                // version, resolutionId and streamType are stored as integers exactly as given.
                statement.bindLong(15, value.version);
                statement.bindLong(16, value.resolutionId);
                statement.bindLong(17, value.streamType);
            }

            @Override
            public String createQuery() {
                // Seventeen placeholders, one per column, listed in the same order as the bind
                // calls above.
                return "INSERT OR ABORT INTO `recorded_files` (`ready`,`file_id`,`start_ts`,`trip_id`,`end_ts`,`ins_file_path`,`stream_file_path`,`acc_file_path`,`dvr`,`size`,`storage_id`,`internal_storage`,`swap_u_v`,`time_lapse`,`version`,`resolutionId`,`stream_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        insertReplaceAdapter = new EntityInsertionAdapter<RecordedFileInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RecordedFileInfo value) {
                // Binds exactly like the abort adapter; only the conflict clause in createQuery
                // differs, so any column change must be made in both adapters.
                statement.bindLong(1, value.ready ? 1 : 0);
                if (value.fileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.fileId);
                }
                statement.bindLong(3, value.startTS);
                if (value.tripId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.tripId);
                }
                statement.bindLong(5, value.endTimeStamp);
                if (value.insFilePath == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.insFilePath);
                }
                if (value.streamFilePath == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.streamFilePath);
                }
                if (value.accFilePath == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.accFilePath);
                }
                statement.bindLong(9, value.forDvr);
                statement.bindLong(10, value.size);
                if (value.storageId == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.storageId);
                }
                statement.bindLong(12, value.internalStorage ? 1 : 0);
                statement.bindLong(13, value.swapUV ? 1 : 0);
                statement.bindLong(14, value.timeLapse ? 1 : 0);
                statement.bindLong(15, value.version);
                statement.bindLong(16, value.resolutionId);
                statement.bindLong(17, value.streamType);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `recorded_files` (`ready`,`file_id`,`start_ts`,`trip_id`,`end_ts`,`ins_file_path`,`stream_file_path`,`acc_file_path`,`dvr`,`size`,`storage_id`,`internal_storage`,`swap_u_v`,`time_lapse`,`version`,`resolutionId`,`stream_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter<RecordedFileInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RecordedFileInfo value) {
                // A null id is bound as NULL, and because `= NULL` is never true in SQL, an entity
                // whose file id or trip id is null deletes nothing.
                if (value.fileId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.fileId);
                }
                if (value.tripId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.tripId);
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `recorded_files` WHERE `file_id` = ? AND `trip_id` = ?";
            }
        };
        updateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Five placeholders: size, end_ts and acc_file_path are the values to set, and
                // file_id and trip_id select the row.
                return "UPDATE recorded_files SET ready = 1, size = ?, end_ts = ?, acc_file_path = ? WHERE file_id = ? AND trip_id = ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete FROM recorded_files WHERE internal_storage = 0";
            }
        };
    }

    @Override
    public RecordedFileInfo[] getFilesForTrip(String tripId) {
        // Excludes time-lapse rows and returns files oldest first. A null tripId binds NULL, and
        // `trip_id = NULL` matches no row, so the result is an empty array.
        final String sql = "SELECT * FROM recorded_files WHERE trip_id = ? AND time_lapse = 0 ORDER BY start_ts ASC";
        // The query object comes from a pool sized for one argument; it must be released after
        // use, which the finally block does.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        if (tripId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, tripId);
        }
        // Room forbids this blocking query while a suspending transaction is open on the current
        // thread.
        this.database.assertNotSuspendingTransaction();
        // The false flag makes the cursor be read directly instead of being copied into memory
        // first.
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws here instead of producing wrong data.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "ready");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "start_ts");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "end_ts");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "ins_file_path");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "stream_file_path");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_path");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "dvr");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "storage_id");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "internal_storage");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "swap_u_v");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "time_lapse");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "stream_type");
            // The array is sized from the row count before reading and filled in cursor order, so
            // it stays sorted by start_ts; no matching rows gives a zero-length array, never null.
            int count = cursor.getCount();
            RecordedFileInfo[] recordedFileInfoArray = new RecordedFileInfo[count];
            int i = 0;
            while (cursor.moveToNext()) {
                RecordedFileInfo recordedFileInfo = new RecordedFileInfo();
                recordedFileInfo.ready = cursor.getInt(columnIndexOrThrow) != 0;
                // getString returns null for a SQL NULL, so nullable text columns come back as
                // null fields.
                recordedFileInfo.fileId = cursor.getString(columnIndexOrThrow2);
                recordedFileInfo.startTS = cursor.getLong(columnIndexOrThrow3);
                recordedFileInfo.tripId = cursor.getString(columnIndexOrThrow4);
                recordedFileInfo.endTimeStamp = cursor.getLong(columnIndexOrThrow5);
                recordedFileInfo.insFilePath = cursor.getString(columnIndexOrThrow6);
                recordedFileInfo.streamFilePath = cursor.getString(columnIndexOrThrow7);
                recordedFileInfo.accFilePath = cursor.getString(columnIndexOrThrow8);
                // dvr is read back as an int, matching how forDvr was bound.
                recordedFileInfo.forDvr = cursor.getInt(columnIndexOrThrow9);
                recordedFileInfo.size = cursor.getLong(columnIndexOrThrow10);
                recordedFileInfo.storageId = cursor.getString(columnIndexOrThrow11);
                recordedFileInfo.internalStorage = cursor.getInt(columnIndexOrThrow12) != 0;
                recordedFileInfo.swapUV = cursor.getInt(columnIndexOrThrow13) != 0;
                recordedFileInfo.timeLapse = cursor.getInt(columnIndexOrThrow14) != 0;
                recordedFileInfo.version = cursor.getInt(columnIndexOrThrow15);
                recordedFileInfo.resolutionId = cursor.getInt(columnIndexOrThrow16);
                recordedFileInfo.streamType = cursor.getInt(columnIndexOrThrow17);
                // The index i advances once per row, so after the loop it equals the array length.
                recordedFileInfoArray[i] = recordedFileInfo;
                ++i;
            }
            return recordedFileInfoArray;
        } finally {
            // Closing the cursor and releasing the pooled query also run when reading throws, so
            // neither is leaked.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public RecordedFileInfo[] getFilesForTripByStreamType(String tripId, int streamType) {
        // Same as getFilesForTrip but also limited to one stream type, so one type's files can be
        // listed on its own, oldest first.
        final String sql = "SELECT * FROM recorded_files WHERE trip_id = ? AND time_lapse = 0 AND stream_type = ? ORDER BY start_ts ASC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        if (tripId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, tripId);
        }
        // The stream type is bound as the second placeholder, after the trip id.
        statement.bindLong(2, streamType);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "ready");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "start_ts");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "end_ts");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "ins_file_path");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "stream_file_path");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_path");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "dvr");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "storage_id");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "internal_storage");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "swap_u_v");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "time_lapse");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "stream_type");
            // Row mapping is identical to getFilesForTrip; a new column must be added to both
            // loops as well as to getFilesInRange.
            int count = cursor.getCount();
            RecordedFileInfo[] recordedFileInfoArray = new RecordedFileInfo[count];
            int i = 0;
            while (cursor.moveToNext()) {
                RecordedFileInfo recordedFileInfo = new RecordedFileInfo();
                recordedFileInfo.ready = cursor.getInt(columnIndexOrThrow) != 0;
                recordedFileInfo.fileId = cursor.getString(columnIndexOrThrow2);
                recordedFileInfo.startTS = cursor.getLong(columnIndexOrThrow3);
                recordedFileInfo.tripId = cursor.getString(columnIndexOrThrow4);
                recordedFileInfo.endTimeStamp = cursor.getLong(columnIndexOrThrow5);
                recordedFileInfo.insFilePath = cursor.getString(columnIndexOrThrow6);
                recordedFileInfo.streamFilePath = cursor.getString(columnIndexOrThrow7);
                recordedFileInfo.accFilePath = cursor.getString(columnIndexOrThrow8);
                recordedFileInfo.forDvr = cursor.getInt(columnIndexOrThrow9);
                recordedFileInfo.size = cursor.getLong(columnIndexOrThrow10);
                recordedFileInfo.storageId = cursor.getString(columnIndexOrThrow11);
                recordedFileInfo.internalStorage = cursor.getInt(columnIndexOrThrow12) != 0;
                recordedFileInfo.swapUV = cursor.getInt(columnIndexOrThrow13) != 0;
                recordedFileInfo.timeLapse = cursor.getInt(columnIndexOrThrow14) != 0;
                recordedFileInfo.version = cursor.getInt(columnIndexOrThrow15);
                recordedFileInfo.resolutionId = cursor.getInt(columnIndexOrThrow16);
                recordedFileInfo.streamType = cursor.getInt(columnIndexOrThrow17);
                recordedFileInfoArray[i] = recordedFileInfo;
                ++i;
            }
            return recordedFileInfoArray;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public RecordedFileInfo[] getFilesInRange(long startTime, long endTime) {
        // A file overlaps the window when it starts at or before endTime and ends at or after
        // startTime, with both bounds inclusive. For a window of 100 to 200, a file from 150 to
        // 300 matches, a file from 200 to 250 matches because it touches the end, and a file from
        // 201 to 250 does not.
        final String sql = "SELECT * FROM recorded_files WHERE start_ts <= ? AND end_ts >= ? ORDER BY start_ts ASC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        // The bounds are bound crosswise: placeholder 1 (start_ts <= ?) takes endTime and
        // placeholder 2 (end_ts >= ?) takes startTime.
        statement.bindLong(1, endTime);
        statement.bindLong(2, startTime);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            int readyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ready");
            int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            int startTsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_ts");
            int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
            int endTsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_ts");
            int insFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ins_file_path");
            int streamFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_file_path");
            int accFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_path");
            int dvrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dvr");
            int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            int storageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storage_id");
            int internalStorageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "internal_storage");
            int swapUVIndex = CursorUtil.getColumnIndexOrThrow(cursor, "swap_u_v");
            int timeLapseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_lapse");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int resolutionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId");
            int streamTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_type");
            // Unlike the trip queries, this one keeps time-lapse rows and spans all trips.
            RecordedFileInfo[] files = new RecordedFileInfo[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                RecordedFileInfo file = new RecordedFileInfo();
                file.ready = cursor.getInt(readyIndex) != 0;
                file.fileId = cursor.getString(fileIdIndex);
                file.startTS = cursor.getLong(startTsIndex);
                file.tripId = cursor.getString(tripIdIndex);
                file.endTimeStamp = cursor.getLong(endTsIndex);
                file.insFilePath = cursor.getString(insFilePathIndex);
                file.streamFilePath = cursor.getString(streamFilePathIndex);
                file.accFilePath = cursor.getString(accFilePathIndex);
                file.forDvr = cursor.getInt(dvrIndex);
                file.size = cursor.getLong(sizeIndex);
                file.storageId = cursor.getString(storageIdIndex);
                file.internalStorage = cursor.getInt(internalStorageIndex) != 0;
                file.swapUV = cursor.getInt(swapUVIndex) != 0;
                file.timeLapse = cursor.getInt(timeLapseIndex) != 0;
                file.version = cursor.getInt(versionIndex);
                file.resolutionId = cursor.getInt(resolutionIdIndex);
                file.streamType = cursor.getInt(streamTypeIndex);
                // The post-increment stores the row, then moves i to the next slot.
                files[i++] = file;
            }
            return files;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public boolean hasOverlap(String tripId, long startTs, long endTs) {
        // Counts files of the same trip that the new range [startTs, endTs] touches in one of
        // three ways: the new start falls inside a file, the new end falls inside one, or the new
        // range covers one whole. Against an existing file from 100 to 200, a range from 150 to
        // 300 matches the first case, 50 to 120 the second, 50 to 300 the third, and 250 to 300
        // matches none.
        final String sql = "SELECT COUNT(*) from recorded_files WHERE recorded_files.trip_id == ? AND ( (? >= recorded_files.start_ts AND ? <= recorded_files.end_ts) OR (? >= recorded_files.start_ts AND ? <= recorded_files.end_ts) OR (? <= recorded_files.start_ts AND ? >= recorded_files.end_ts)) > 0";
        // Seven placeholders: the trip id, then the six range values.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 7);
        if (tripId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, tripId);
        }
        // Placeholders 2 and 3 take startTs for the first case, 4 and 5 take endTs for the second,
        // and 6 and 7 take startTs and endTs for the covering case.
        statement.bindLong(2, startTs);
        statement.bindLong(3, startTs);
        statement.bindLong(4, endTs);
        statement.bindLong(5, endTs);
        statement.bindLong(6, startTs);
        statement.bindLong(7, endTs);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            boolean result = false;
            // COUNT returns a single row; any nonzero count yields true, and the result stays
            // false if no row is read.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0) != 0;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
