/*
 * Reads and writes `DashCamInfo` rows in the `dash_cam_info` table through the database object it
 * is given. The constructor prepares a reusable INSERT OR REPLACE adapter. `insert` runs that
 * adapter inside a transaction and returns the new row id. `getAll` maps every row back into a
 * `DashCamInfo` object, newest connection first.
 */
package lm.app.rideviewcompanion.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import lm.app.rideviewcompanion.pojo.DashCamInfo;

public final class DashCamInfoDao_Impl extends DashCamInfoDao {
    /**
     * Shared database that supplies transactions and query execution. The same instance is handed
     * to every adapter built in the constructor.
     */
    public final RoomDatabase __db;

    /**
     * Holds the compiled INSERT OR REPLACE statement for reuse across calls. Because `id` is the
     * primary key, inserting an object whose id already exists replaces the old row instead of
     * adding a second one.
     */
    public final EntityInsertionAdapter<DashCamInfo> __insertionAdapterOfDashCamInfo;

    public DashCamInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The four `?` placeholders are bound in column order: version, timestamp, id, name.
        this.__insertionAdapterOfDashCamInfo = new EntityInsertionAdapter<DashCamInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `dash_cam_info` (`version`,`last_connected_timestamp`,`id`,`name`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DashCamInfo value) {
                // Each nullable String field is bound as SQL NULL when it is null. `bindString` is
                // used only for non-null values.
                if (value.getVersion() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVersion());
                }
                stmt.bindLong(2, value.getLastConnectedTimestamp());
                if (value.getId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<DashCamInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `dash_cam_info` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DashCamInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<DashCamInfo>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `dash_cam_info` SET `version` = ?,`last_connected_timestamp` = ?,`id` = ?,`name` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DashCamInfo value) {
                if (value.getVersion() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVersion());
                }
                stmt.bindLong(2, value.getLastConnectedTimestamp());
                if (value.getId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getId());
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM dash_cam_info";
                return _query;
            }
        };
    }

    @Override
    public long insert(DashCamInfo info) {
        // Refuses to run inside a suspending (coroutine) transaction. The insert then runs in its
        // own transaction and is committed only after `insertAndReturnId` succeeds.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the SQLite row id of the inserted or replacing row.
            long _result = __insertionAdapterOfDashCamInfo.insertAndReturnId(info);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<DashCamInfo> getAll() {
        // Sorting by `last_connected_timestamp DESC` puts the most recently connected camera first
        // in the list. For example, rows with timestamps 5 and 9 come back as 9 then 5.
        final String _sql = "SELECT * FROM dash_cam_info ORDER BY last_connected_timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the query directly, without copying the cursor and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfLastConnectedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connected_timestamp");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // Sized to the row count so the list never has to grow. An empty table yields an empty
            // list, never null.
            final List<DashCamInfo> _result = new ArrayList<DashCamInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                // The constructor takes only id and name. Version and timestamp are filled in
                // afterwards through setters.
                final lm.app.rideviewcompanion.pojo.DashCamInfo _item = new lm.app.rideviewcompanion.pojo.DashCamInfo(_tmpId,_tmpName);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final long _tmpLastConnectedTimestamp;
                _tmpLastConnectedTimestamp = _cursor.getLong(_cursorIndexOfLastConnectedTimestamp);
                _item.setLastConnectedTimestamp(_tmpLastConnectedTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query object is released even if reading a
            // column throws.
            _cursor.close();
            _statement.release();
        }
    }
}
