/*
 * Binds Snapshot objects to the snapshots table through Room. An insert adapter writes all sixteen
 * columns in the order of its column list, and a delete adapter is keyed by id. Two shared
 * statements also remove rows: one removes rows older than a given timestamp, the other removes
 * every row.
 */
package dalladex.lib;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SnapshotDaoImpl extends SnapshotDao {
   public final RoomDatabase database;
   /**
    * Reused statement with one placeholder that removes rows whose timestamp is strictly below the
    * bound value, so binding 1000 deletes a row at 999 but keeps one at 1000.
    */
   public final SharedSQLiteStatement deleteOlderStatement;

   public SnapshotDaoImpl(RoomDatabase roomDatabase) {
      this.database = roomDatabase;
      new EntityInsertionAdapter<Snapshot>(roomDatabase) {
         @Override
         public void bind(SupportSQLiteStatement statement, Snapshot snapshot) {
            // Index numbers follow the column list in createQuery. Through nullif in the query, id
            // 0 becomes NULL, so SQLite assigns a fresh row id, while any other id is inserted as
            // given.
            statement.bindLong(1, snapshot.id);
            // Null strings are written as SQL NULL through bindNull rather than bound as text.
            if (snapshot.type == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, snapshot.type);
            }

            if (snapshot.eventType == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, snapshot.eventType);
            }

            if (snapshot.sequenceId == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, snapshot.sequenceId);
            }

            if (snapshot.tripId == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, snapshot.tripId);
            }

            statement.bindLong(6, snapshot.timestamp);
            // Booleans are stored as 1 or 0.
            statement.bindLong(7, (long)(snapshot.ignitionStatus ? 1 : 0));
            if (snapshot.distance == null) {
               statement.bindNull(8);
            } else {
               // Distance passes through floatValue, so it is stored at float precision: 0.1
               // becomes about 0.10000000149.
               statement.bindDouble(8, snapshot.distance.floatValue());
            }

            LMLocation location = snapshot.location;
            // When the location is missing, all eight location columns are left NULL together.
            if (location != null) {
               statement.bindDouble(9, location.longitude);
               statement.bindDouble(10, location.latitude);
               statement.bindDouble(11, location.speed);
               statement.bindDouble(12, location.bearing);
               statement.bindDouble(13, location.altitude);
               statement.bindDouble(14, location.accuracy);
               statement.bindLong(15, (long)(location.hasSpeed ? 1 : 0));
               statement.bindLong(16, location.timestamp);
            } else {
               statement.bindNull(9);
               statement.bindNull(10);
               statement.bindNull(11);
               statement.bindNull(12);
               statement.bindNull(13);
               statement.bindNull(14);
               statement.bindNull(15);
               statement.bindNull(16);
            }

         }

         @Override
         public String createQuery() {
            // OR ABORT makes an insert with an id that already exists fail instead of replacing
            // the row.
            return "INSERT OR ABORT INTO `snapshots` (`id`,`type`,`event_type`,`sequence_id`,`trip_id`,`timestamp`,`ignition_status`,`distance`,`location_longitude`,`location_latitude`,`location_speed`,`location_bearing`,`location_altitude`,`location_accuracy`,`location_hasSpeed`,`location_timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }
      };
      new EntityDeletionOrUpdateAdapter<Snapshot>(roomDatabase) {
         @Override
         public void bind(SupportSQLiteStatement statement, Snapshot snapshot) {
            // Only the id is bound, filling the single placeholder of the delete query.
            statement.bindLong(1, snapshot.id);
         }

         @Override
         public String createQuery() {
            return "DELETE FROM `snapshots` WHERE `id` = ?";
         }
      };
      this.deleteOlderStatement = new SharedSQLiteStatement(roomDatabase) {
         @Override
         public String createQuery() {
            return "delete from snapshots where timestamp < ?";
         }
      };
      new SharedSQLiteStatement(roomDatabase) {
         @Override
         public String createQuery() {
            return "delete from snapshots";
         }
      };
   }
}
