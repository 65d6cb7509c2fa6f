/*
 * Builds Room insertion adapters and shared statements for four sync-tracking tables:
 * synced_trips, synced_events, synced_files and client_files. Each adapter's bind fills the
 * placeholders of its insert in column order and binds NULL for any null field. Each shared
 * statement deletes every row of one table.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SyncedDao extends BaseDao {
    // The adapters and statements are created against the database but not kept
    public SyncedDao(RoomDatabase database) {
        // INSERT OR REPLACE replaces a row that conflicts on a key, so saving the same trip again
        // overwrites its stored update_index; updateIndex is bound as a long.
        new EntityInsertionAdapter<SyncedTrip>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, SyncedTrip trip) {
                String tripId = trip.tripId;
                if (tripId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, tripId);
                }
                statement.bindLong(2, trip.updateIndex);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `synced_trips` (`trip_id`,`update_index`) VALUES (?,?)";
            }
        };
        // INSERT OR IGNORE skips a row that conflicts on a key instead of raising an error, so
        // marking the same event twice leaves one row.
        new EntityInsertionAdapter<SyncedEvent>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, SyncedEvent event) {
                String eventId = event.eventId;
                if (eventId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, eventId);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `synced_events` (`event_id`) VALUES (?)";
            }
        };
        // Follows the same skip-on-conflict rule as synced_events, keyed by file name.
        new EntityInsertionAdapter<SyncedFile>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, SyncedFile file) {
                String filename = file.filename;
                if (filename == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, filename);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `synced_files` (`filename`) VALUES (?)";
            }
        };
        // Both fields are boxed Longs, so each is checked for null before binding; a conflicting
        // row is replaced, which updates its stored timestamp.
        new EntityInsertionAdapter<ClientFile>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ClientFile file) {
                Long fileId = file.fileId;
                if (fileId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, fileId);
                }
                Long uploadStatusTimestamp = file.uploadStatusTimestamp;
                if (uploadStatusTimestamp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, uploadStatusTimestamp);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `client_files` (`file_id`,`upload_status_timestamp`) VALUES (?,?)";
            }
        };
        // These statements take no arguments, so each compiled statement can be reused on every
        // call that clears its table.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from synced_trips";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from synced_events";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from synced_files";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from client_files";
            }
        };
    }
}
