/*
 * Implements RouteFileDao over a RoomDatabase. The constructor builds an insert adapter and a
 * shared update statement once. The insert adapter binds the six route_file_info columns in order.
 * The update statement marks one file of a trip as uploaded. findNotUploadedByTrip copies each
 * matching row into a new RouteFileInfo and turns the stored integer flag back into a boolean.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class RouteFileDaoImpl extends RouteFileDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<RouteFileInfo> insertAdapter;

    public final SharedSQLiteStatement updateStatement;

    public RouteFileDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<RouteFileInfo>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE turns an insert that breaks a uniqueness constraint into a no-op, so
                // the stored row stays as it was.
                return "INSERT OR IGNORE INTO `route_file_info` (`trip_id`,`name`,`file_index`,`s3_file_name`,`timestamp`,`uploaded`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RouteFileInfo value) {
                // Placeholders are numbered from 1 in the INSERT column order. Null strings are
                // bound as SQL NULL instead of being passed to bindString.
                if (value.tripId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.tripId);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                stmt.bindLong(3, value.index);
                if (value.s3FileName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.s3FileName);
                }
                stmt.bindLong(5, value.timestamp);
                final int _tmp;
                // The boolean is stored as an integer, 1 for true and 0 for false, which matches
                // the uploaded = 0 filter in the query.
                _tmp = value.uploaded ? 1 : 0;
                stmt.bindLong(6, _tmp);
            }
        };
        // The two placeholders take the trip id and the file index. Rows matching both get
        // uploaded set to 1.
        this.updateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE route_file_info set uploaded = 1 where trip_id = ? AND file_index = ?";
                return _query;
            }
        };
    }

    @Override
    public List<RouteFileInfo> findNotUploadedByTrip(String tripId) {
        final String _sql = "SELECT * FROM route_file_info WHERE uploaded = 0 AND trip_id = ?";
        // acquire takes the placeholder count, here 1, and returns a pooled query object. That
        // object must be released, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null trip id binds SQL NULL. Since trip_id = NULL is never true in SQL, the result is
        // then an empty list.
        if (tripId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tripId);
        }
        // Throws if called inside a suspending transaction, because this query blocks the calling
        // thread.
        database.assertNotSuspendingTransaction();
        // The false and null arguments mean the cursor is not copied into memory and has no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indices are looked up by name once, before the loop, so table column order
            // does not matter. A missing column throws IllegalArgumentException.
            final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
            final int _cursorIndexOfS3FileName = CursorUtil.getColumnIndexOrThrow(_cursor, "s3_file_name");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
            // Capacity is sized from the row count. With no matching rows the method returns an
            // empty list, not null.
            final List<RouteFileInfo> _result = new ArrayList<RouteFileInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RouteFileInfo _item;
                _item = new RouteFileInfo();
                final String _tmpTripId;
                _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
                _item.tripId = _tmpTripId;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.name = _tmpName;
                final int _tmpIndex;
                _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                _item.index = _tmpIndex;
                final String _tmpS3FileName;
                _tmpS3FileName = _cursor.getString(_cursorIndexOfS3FileName);
                _item.s3FileName = _tmpS3FileName;
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.timestamp = _tmpTimestamp;
                final boolean _tmpUploaded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfUploaded);
                // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
                _tmpUploaded = _tmp != 0;
                _item.uploaded = _tmpUploaded;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
