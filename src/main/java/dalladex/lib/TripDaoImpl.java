/*
 * Stores and loads trips in SQLite through Room. A trip row is wide and holds two flattened
 * locations, and alongside it sit per-trip upload metadata, attributes, events and route file
 * entries. The constructor builds one insertion adapter per entity, a second metadata adapter that
 * replaces rows instead of ignoring them, and a set of reusable single-row UPDATE and DELETE
 * statements keyed by trip id. Each write method binds its arguments to one of these statements,
 * runs it inside a transaction and then hands the statement back. getTrip reads one row back
 * through a pooled query and a cursor. Every field is final, set once in the constructor and
 * shared by all calls on the instance.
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

import java.util.List;

/**
 * Supplies the overridden TripDao methods. insertAll is a static helper that takes the instance
 * explicitly instead of using this.
 */
public final class TripDaoImpl extends TripDao {
  /**
   * Database that every adapter and statement is bound to. It also supplies the beginTransaction,
   * setTransactionSuccessful and endTransaction calls that each write wraps around its statement.
   */
  public final RoomDatabase database;

  /**
   * Writes whole trip rows with INSERT OR REPLACE. On a constraint conflict the stored row is
   * overwritten with all 53 bound columns.
   */
  public final EntityInsertionAdapter<Trip> tripInsertionAdapter;

  /**
   * Writes metadata with INSERT OR IGNORE. On a constraint conflict the stored row is kept and the
   * new one is dropped. insertAll uses this adapter.
   */
  public final EntityInsertionAdapter<TripMetadata> tripMetadataInsertionAdapter;

  /**
   * Attribute rows go in with INSERT OR REPLACE, so a conflicting row takes the newest values.
   */
  public final EntityInsertionAdapter<TripAttribute> tripAttributeInsertionAdapter;

  /**
   * Events use INSERT OR IGNORE, so inserting an event that conflicts with a stored one leaves the
   * stored event untouched.
   */
  public final EntityInsertionAdapter<Event> eventInsertionAdapter;

  /**
   * Route file entries use INSERT OR IGNORE, the same conflict rule as events.
   */
  public final EntityInsertionAdapter<RouteFileInfo> routeFileInfoInsertionAdapter;

  /**
   * Rewrites the eight last_location columns of one trip. Its nine placeholders follow the order
   * of its own SQL in the constructor, not the column order of the trip insert.
   */
  public final SharedSQLiteStatement updateLastLocationStatement;

  /**
   * Adds one to update_index for one trip, so a stored 4 becomes 5. Its only argument is the trip
   * id.
   */
  public final SharedSQLiteStatement incrementUpdateIndexStatement;

  /**
   * Sets both upload flags of one metadata row to 0. It is the counterpart of
   * setUploadFlagsStatement.
   */
  public final SharedSQLiteStatement clearUploadFlagsStatement;

  /**
   * Sets should_do_continuous_update to 0 for one metadata row.
   */
  public final SharedSQLiteStatement clearContinuousUpdateStatement;

  /**
   * Sets both upload flags of one metadata row to 1. markForUpload uses it.
   */
  public final SharedSQLiteStatement setUploadFlagsStatement;

  /**
   * Writes trip distance and stop time, bound in that order, and then takes the trip id.
   */
  public final SharedSQLiteStatement updateTripDistanceStatement;

  /**
   * Marks a trip finished and writes stop time, distance and event count, in that placeholder
   * order, followed by the trip id.
   */
  public final SharedSQLiteStatement finishTripStatement;

  /**
   * Marks a trip finished, recounts event_count from the events table and adds one to
   * update_index. The trip id is bound twice: at 1 for the subquery and at 2 for the outer WHERE.
   */
  public final SharedSQLiteStatement finishTripWithEventCountStatement;

  /**
   * Writes upload_state for one metadata row. The value goes to placeholder 1 and the id to 2.
   */
  public final SharedSQLiteStatement updateUploadStateStatement;

  /**
   * Writes next_update_time_stamp for one metadata row. The value goes to placeholder 1 and the id
   * to 2.
   */
  public final SharedSQLiteStatement updateNextUpdateTimeStatementStatement;

  /**
   * Writes uploaded_device_id and, in the same statement, sets upload_state to 2.
   */
  public final SharedSQLiteStatement updateUploadedDeviceStatement;

  /**
   * Runs the same metadata insert as tripMetadataInsertionAdapter, but with INSERT OR REPLACE, so
   * an existing conflicting row is overwritten. insertTripMetadata uses it.
   */
  public final EntityInsertionAdapter<TripMetadata> tripMetadataReplaceAdapter;

  /**
   * Deletes the trip row whose trip_id matches the single bound argument.
   */
  public final SharedSQLiteStatement deleteTripByIdStatement;

  /**
   * Runs no SQL itself. It only builds the adapters and statements, and each of them compiles its
   * query string when it is used.
   */
  public TripDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.tripInsertionAdapter = new EntityInsertionAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below. Index 1 is trip_id, 38–45 are the
        // first location and 46–53 the last location, 53 placeholders in all. Adding or moving a
        // column means shifting every later index in bind.
        return "INSERT OR REPLACE INTO `trip` (`trip_id`,`request_id`,`update_index`,`device_id`,`client_device_id`,`asset_id`,`fleet_id`,`camera_type`,`ridecam_plus_plan`,`driver_id`,`driver_name`,`trip_distance`,`trip_start_time`,`trip_stop_time`,`dvr`,`event_count`,`edvr`,`time_lapse`,`finished`,`time_zone_offset`,`time_zone_id`,`version_name`,`version_id`,`source_count`,`recorder_frame_rate`,`duty_type`,`packages`,`metadata`,`did_start_trip_automatically`,`notification_token`,`ignition_id`,`division`,`ignition_trip_index`,`collage_mode`,`recorder_frame_rate_secondary`,`dvr_resolution_id_primary`,`dvr_resolution_id_secondary`,`first_location_longitude`,`first_location_latitude`,`first_location_speed`,`first_location_bearing`,`first_location_altitude`,`first_location_accuracy`,`first_location_hasSpeed`,`first_location_timestamp`,`last_location_longitude`,`last_location_latitude`,`last_location_speed`,`last_location_bearing`,`last_location_altitude`,`last_location_accuracy`,`last_location_hasSpeed`,`last_location_timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        if (value.tripId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tripId);
        }
        if (value.requestId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.requestId);
        }
        stmt.bindLong(3, value.updateIndex);
        if (value.deviceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceId);
        }
        if (value.clientDeviceId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.clientDeviceId);
        }
        if (value.assetId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.assetId);
        }
        if (value.fleetId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.fleetId);
        }
        if (value.cameraType == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.cameraType);
        }
        if (value.ridecamPlusPlan == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.ridecamPlusPlan);
        }
        if (value.driverId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.driverId);
        }
        if (value.driverName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.driverName);
        }
        // trip_distance is a float widened to double for SQLite. getTrip reads it back with
        // getFloat, so the value round-trips at float precision.
        stmt.bindDouble(12, value.tripDistance);
        stmt.bindLong(13, value.tripStartTime);
        // A null stop time is stored as NULL, not 0. getTrip checks isNull so that it comes back
        // as null.
        if (value.tripStopTime == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.tripStopTime);
        }
        final int _tmp;
        // SQLite has no boolean type, so each flag is stored as 1 or 0. For example, dvr = true
        // binds 1, and getTrip maps any non-zero value back to true.
        _tmp = value.dvr ? 1 : 0;
        stmt.bindLong(15, _tmp);
        stmt.bindLong(16, value.eventCount);
        final int _tmp_1;
        _tmp_1 = value.edvr ? 1 : 0;
        stmt.bindLong(17, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.timeLapse ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.finished ? 1 : 0;
        stmt.bindLong(19, _tmp_3);
        // timeZoneOffset is a primitive, so it is always bound and is never NULL in the row.
        stmt.bindLong(20, value.timeZoneOffset);
        if (value.timeZoneID == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.timeZoneID);
        }
        if (value.versionName == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.versionName);
        }
        // versionCode goes into the version_id column, and getTrip reads that same column back
        // into versionCode.
        stmt.bindLong(23, value.versionCode);
        stmt.bindLong(24, value.sourceCount);
        stmt.bindLong(25, value.recorderFrameRate);
        if (value.dutyType == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.dutyType);
        }
        if (value.packages == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.packages);
        }
        if (value.metadata == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.metadata);
        }
        final int _tmp_4;
        _tmp_4 = value.didStartTripAutomatically ? 1 : 0;
        stmt.bindLong(29, _tmp_4);
        if (value.notificationToken == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.notificationToken);
        }
        if (value.ignitionId == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.ignitionId);
        }
        if (value.division == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.division);
        }
        stmt.bindLong(33, value.ignitionTripIndex);
        stmt.bindLong(34, value.collageMode);
        stmt.bindLong(35, value.recorderFrameRateSecondary);
        stmt.bindLong(36, value.dvrResolutionIdPrimary);
        stmt.bindLong(37, value.dvrResolutionIdSecondary);
        // A location is flattened into eight columns. A null location writes NULL into all eight,
        // so a row never holds a partly filled location.
        final LMLocation _tmpFirstLocation = value.firstLocation;
        if(_tmpFirstLocation == null) {
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
        } else {
          // The order longitude, latitude, speed, bearing, altitude, accuracy, hasSpeed, timestamp
          // matches the column list in createQuery and must stay aligned with it.
          stmt.bindDouble(38,_tmpFirstLocation.longitude);
          stmt.bindDouble(39,_tmpFirstLocation.latitude);
          stmt.bindDouble(40,_tmpFirstLocation.speed);
          stmt.bindDouble(41,_tmpFirstLocation.bearing);
          stmt.bindDouble(42,_tmpFirstLocation.altitude);
          stmt.bindDouble(43,_tmpFirstLocation.accuracy);
          final int _tmp_5;
          // hasSpeed is stored as 1 or 0, like the other flags.
          _tmp_5 = _tmpFirstLocation.hasSpeed ? 1 : 0;
          stmt.bindLong(44, _tmp_5);
          stmt.bindLong(45, _tmpFirstLocation.timestamp);
        }
        // The last location is flattened the same way, shifted to indexes 46–53.
        final LMLocation _tmpLastLocation = value.lastLocation;
        if(_tmpLastLocation == null) {
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
        } else {
          stmt.bindDouble(46,_tmpLastLocation.longitude);
          stmt.bindDouble(47,_tmpLastLocation.latitude);
          stmt.bindDouble(48,_tmpLastLocation.speed);
          stmt.bindDouble(49,_tmpLastLocation.bearing);
          stmt.bindDouble(50,_tmpLastLocation.altitude);
          stmt.bindDouble(51,_tmpLastLocation.accuracy);
          final int _tmp_6;
          _tmp_6 = _tmpLastLocation.hasSpeed ? 1 : 0;
          stmt.bindLong(52, _tmp_6);
          stmt.bindLong(53, _tmpLastLocation.timestamp);
        }
      }
    };
    this.tripMetadataInsertionAdapter = new EntityInsertionAdapter<TripMetadata>(__db) {
      @Override
      public String createQuery() {
        // Binding here is identical to tripMetadataReplaceAdapter; only the conflict rule differs.
        return "INSERT OR IGNORE INTO `trip_metadata` (`id`,`uploaded_device_id`,`should_upload`,`should_upload_post_upload_stats`,`should_do_continuous_update`,`events_attributes_deleted`,`timestamp`,`upload_state`,`next_update_time_stamp`,`is_upload_stats_done`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripMetadata value) {
        if (value.tripId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tripId);
        }
        if (value.uploadedDeviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uploadedDeviceId);
        }
        final int _tmp;
        _tmp = value.shouldUpload ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.shouldUploadPostUploadStats ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.shouldDoContinuousUpdate ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.events_attributes_deleted ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        // timestamp is a boxed Long and may be stored as NULL. upload_state and
        // next_update_time_stamp are primitives and are always bound.
        if (value.timestamp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.timestamp);
        }
        stmt.bindLong(8, value.uploadState);
        stmt.bindLong(9, value.nextUpdateTimeStamp);
        final int _tmp_4;
        _tmp_4 = value.isUploadStatsDone ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
      }
    };
    this.tripAttributeInsertionAdapter = new EntityInsertionAdapter<TripAttribute>(__db) {
      @Override
      public String createQuery() {
        // Column order is trip_id, name, count, value, type, uploaded, timestamp, so bind uses
        // indexes 1 through 7 in that order.
        return "INSERT OR REPLACE INTO `trip_att` (`trip_id`,`name`,`count`,`value`,`type`,`uploaded`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripAttribute value) {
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
        // The count column is filled from the attribute's index field.
        stmt.bindLong(3, value.index);
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
        stmt.bindLong(5, value.type);
        final int _tmp;
        _tmp = value.uploaded ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.timestamp);
      }
    };
    this.eventInsertionAdapter = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns. The trip_id column is filled from the event's own tripId, and COUNT(*)
        // in finishTripWithEventCountStatement counts by this column.
        return "INSERT OR IGNORE INTO `events` (`event_id`,`name`,`value`,`device_id`,`timestamp`,`trip_id`,`event_index`,`type`,`is_public`,`priority`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        if (value.eventId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.eventId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.value);
        }
        if (value.deviceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceId);
        }
        stmt.bindLong(5, value.timestamp);
        if (value.tripId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.tripId);
        }
        // The event_index column takes the event's index field.
        stmt.bindLong(7, value.index);
        if (value.type == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.type);
        }
        final int _tmp;
        _tmp = value.isPublic ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.priority);
        final int _tmp_1;
        _tmp_1 = value.uploaded ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
      }
    };
    this.routeFileInfoInsertionAdapter = new EntityInsertionAdapter<RouteFileInfo>(__db) {
      @Override
      public String createQuery() {
        // Six columns. The file_index and s3_file_name columns are filled from index and
        // s3FileName.
        return "INSERT OR IGNORE INTO `route_file_info` (`trip_id`,`name`,`file_index`,`s3_file_name`,`timestamp`,`uploaded`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteFileInfo value) {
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
        // The file_index column takes the index field.
        stmt.bindLong(3, value.index);
        if (value.s3FileName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.s3FileName);
        }
        stmt.bindLong(5, value.timestamp);
        final int _tmp;
        _tmp = value.uploaded ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip set first_location_longitude = ?, first_location_latitude = ?, first_location_speed = ?, first_location_hasSpeed = ?, first_location_bearing = ?, first_location_altitude = ?, first_location_accuracy = ?, first_location_timestamp = ? where trip_id = ?";
        return _query;
      }
    };
    // Placeholder order is longitude, latitude, speed, hasSpeed, bearing, altitude, accuracy,
    // timestamp, with the trip id ninth. This is not the order the trip insert uses for the same
    // columns, so indexes cannot be copied from bind.
    this.updateLastLocationStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip set last_location_longitude = ?, last_location_latitude = ?, last_location_speed = ?, last_location_hasSpeed = ?, last_location_bearing = ?, last_location_altitude = ?, last_location_accuracy = ?, last_location_timestamp = ? where trip_id = ?";
        return _query;
      }
    };
    this.incrementUpdateIndexStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip set update_index = update_index + 1 where trip_id = ?";
        return _query;
      }
    };
    this.clearUploadFlagsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip_metadata set should_upload = 0, should_upload_post_upload_stats = 0 where id = ?";
        return _query;
      }
    };
    this.clearContinuousUpdateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip_metadata set should_do_continuous_update = 0 where id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip set recorder_frame_rate = ?, recorder_frame_rate_secondary = ? where trip_id = ?";
        return _query;
      }
    };
    this.setUploadFlagsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip_metadata set should_upload = 1, should_upload_post_upload_stats = 1 where id = ?";
        return _query;
      }
    };
    this.updateTripDistanceStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip set trip_distance = ?, trip_stop_time = ? where trip_id = ?";
        return _query;
      }
    };
    this.finishTripStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip set finished = 1, trip_stop_time = ?, trip_distance = ?, event_count = ? where trip_id = ?";
        return _query;
      }
    };
    this.finishTripWithEventCountStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // COUNT(*) covers events whose trip_id equals the bound id. For example, three matching
        // event rows give event_count = 3, and no matching rows give 0, not NULL.
        final String _query = "update trip set finished = 1, event_count = (select COUNT(*) from events where trip_id = ?), update_index = update_index + 1 where trip_id = ?";
        return _query;
      }
    };
    this.updateUploadStateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip_metadata set upload_state = ? where id = ?";
        return _query;
      }
    };
    this.updateNextUpdateTimeStatementStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip_metadata set next_update_time_stamp = ? where id = ?";
        return _query;
      }
    };
    this.updateUploadedDeviceStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update trip_metadata set uploaded_device_id = ?,    upload_state = 2 where id = ?";
        return _query;
      }
    };
    this.deleteTripByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM trip WHERE trip_id = ?";
      }
    };
    this.tripMetadataReplaceAdapter = new EntityInsertionAdapter<TripMetadata>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes a conflicting row and inserts the new one. Every column then
        // takes the new object's value, including flags left at false and a null timestamp.
        return "INSERT OR REPLACE INTO `trip_metadata` (`id`,`uploaded_device_id`,`should_upload`,`should_upload_post_upload_stats`,`should_do_continuous_update`,`events_attributes_deleted`,`timestamp`,`upload_state`,`next_update_time_stamp`,`is_upload_stats_done`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripMetadata value) {
        if (value.tripId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tripId);
        }
        if (value.uploadedDeviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uploadedDeviceId);
        }
        final int _tmp;
        _tmp = value.shouldUpload ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.shouldUploadPostUploadStats ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.shouldDoContinuousUpdate ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.events_attributes_deleted ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        if (value.timestamp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.timestamp);
        }
        stmt.bindLong(8, value.uploadState);
        stmt.bindLong(9, value.nextUpdateTimeStamp);
        final int _tmp_4;
        _tmp_4 = value.isUploadStatsDone ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
      }
    };
  }

  /**
   * Writes each collection in its own transaction, in the order trips, metadata, events,
   * attributes, route files. Each transaction commits on its own. If one insert throws, the
   * earlier collections stay committed, and the exception leaves the method before the remaining
   * collections are written.
   */
  public static void insertAll(final TripDaoImpl tripDaoImpl, final List<Trip> trips, final List<TripMetadata> tripMetadata, final Event[] events, final TripAttribute[] attributes, final List<RouteFileInfo> routeFileInfos) {
    // Each block repeats this check before opening its own transaction.
    tripDaoImpl.database.assertNotSuspendingTransaction();
    tripDaoImpl.database.beginTransaction();
    try {
      tripDaoImpl.tripInsertionAdapter.insert(trips);
      tripDaoImpl.database.setTransactionSuccessful();
    } finally {
      tripDaoImpl.database.endTransaction();
    }
    tripDaoImpl.database.assertNotSuspendingTransaction();
    tripDaoImpl.database.beginTransaction();
    try {
      // Metadata goes through the OR IGNORE adapter, so metadata already stored under a
      // conflicting key survives this bulk insert. Trips and attributes are replaced instead.
      tripDaoImpl.tripMetadataInsertionAdapter.insert(tripMetadata);
      tripDaoImpl.database.setTransactionSuccessful();
    } finally {
      tripDaoImpl.database.endTransaction();
    }
    tripDaoImpl.database.assertNotSuspendingTransaction();
    tripDaoImpl.database.beginTransaction();
    try {
      // Events and attributes arrive as arrays, the other collections as lists.
      tripDaoImpl.eventInsertionAdapter.insert(events);
      tripDaoImpl.database.setTransactionSuccessful();
    } finally {
      tripDaoImpl.database.endTransaction();
    }
    tripDaoImpl.database.assertNotSuspendingTransaction();
    tripDaoImpl.database.beginTransaction();
    try {
      tripDaoImpl.tripAttributeInsertionAdapter.insert(attributes);
      tripDaoImpl.database.setTransactionSuccessful();
    } finally {
      tripDaoImpl.database.endTransaction();
    }
    tripDaoImpl.database.assertNotSuspendingTransaction();
    tripDaoImpl.database.beginTransaction();
    try {
      tripDaoImpl.routeFileInfoInsertionAdapter.insert(routeFileInfos);
      tripDaoImpl.database.setTransactionSuccessful();
    } finally {
      tripDaoImpl.database.endTransaction();
    }
  }

  @Override
  public void clearUploadFlags(final String tripId) {
    database.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The release in finally returns it even when
    // the update throws, and every acquire needs that matching release.
    final SupportSQLiteStatement _stmt = clearUploadFlagsStatement.acquire();
    int _argIndex = 1;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the write back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Release comes after endTransaction, so the statement stays held for the whole transaction.
      clearUploadFlagsStatement.release(_stmt);
    }
  }

  @Override
  public void markForUpload(final String tripId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = setUploadFlagsStatement.acquire();
    int _argIndex = 1;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      setUploadFlagsStatement.release(_stmt);
    }
  }

  @Override
  public void insertTripMetadata(final TripMetadata tripMetadata) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      tripMetadataReplaceAdapter.insert(tripMetadata);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void disableContinuousUpdate(final String tripId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = clearContinuousUpdateStatement.acquire();
    int _argIndex = 1;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearContinuousUpdateStatement.release(_stmt);
    }
  }

  @Override
  public void updateTripDistance(final String tripId, final float tripDistance, final long finishTime) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateTripDistanceStatement.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, tripDistance);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, finishTime);
    _argIndex = 3;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateTripDistanceStatement.release(_stmt);
    }
  }

  @Override
  public void finishTrip(final String tripId, final long stopTime, final float distance, final int eventCount) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = finishTripStatement.acquire();
    _stmt.bindLong(1, stopTime);
    _stmt.bindDouble(2, distance);
    _stmt.bindLong(3, eventCount);
    _stmt.bindString(4, tripId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      finishTripStatement.release(_stmt);
    }
  }

  @Override
  public void updateUploadState(final String tripId, final int uploadState) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateUploadStateStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadState);
    _argIndex = 2;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateUploadStateStatement.release(_stmt);
    }
  }

  @Override
  public Trip getTrip(final String tripId) {
    final String _sql = "select * from trip where trip_id = ?";
    // Takes a pooled query sized for one argument. The release in finally returns it to the pool
    // once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    database.assertNotSuspendingTransaction();
    // The cursor is closed in finally whether mapping succeeds or throws.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up by name once before any read. A column absent from the result
      // throws here instead of yielding a partly filled Trip.
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfUpdateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "update_index");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfClientDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_id");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfFleetId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleet_id");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfRidecamPlusPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "ridecam_plus_plan");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
      final int _cursorIndexOfTripDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_distance");
      final int _cursorIndexOfTripStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_start_time");
      final int _cursorIndexOfTripStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_stop_time");
      final int _cursorIndexOfDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final int _cursorIndexOfEdvr = CursorUtil.getColumnIndexOrThrow(_cursor, "edvr");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
      final int _cursorIndexOfSourceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_count");
      final int _cursorIndexOfRecorderFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate");
      final int _cursorIndexOfDutyType = CursorUtil.getColumnIndexOrThrow(_cursor, "duty_type");
      final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDidStartTripAutomatically = CursorUtil.getColumnIndexOrThrow(_cursor, "did_start_trip_automatically");
      final int _cursorIndexOfNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_token");
      final int _cursorIndexOfIgnitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_id");
      final int _cursorIndexOfDivision = CursorUtil.getColumnIndexOrThrow(_cursor, "division");
      final int _cursorIndexOfIgnitionTripIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_trip_index");
      final int _cursorIndexOfCollageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "collage_mode");
      final int _cursorIndexOfRecorderFrameRateSecondary = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate_secondary");
      final int _cursorIndexOfDvrResolutionIdPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr_resolution_id_primary");
      final int _cursorIndexOfDvrResolutionIdSecondary = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr_resolution_id_secondary");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfBearing_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      final Trip _result;
      // moveToFirst returns false on an empty result, which selects the null branch.
      if(_cursor.moveToFirst()) {
        // Both locations are always built as objects from their eight columns, whatever those
        // columns hold, so a returned Trip never has a null firstLocation or lastLocation.
        final LMLocation _tmpFirstLocation;
        _tmpFirstLocation = new LMLocation();
        _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfBearing);
        _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
        // Any non-zero stored value reads as true; bind itself only ever writes 1 or 0.
        _tmpFirstLocation.hasSpeed = _tmp != 0;
        _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LMLocation _tmpLastLocation;
        _tmpLastLocation = new LMLocation();
        _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
        _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
        _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
        _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfBearing_1);
        _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
        _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
        _tmpLastLocation.hasSpeed = _tmp_1 != 0;
        _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
        // The Trip is created only after both locations are read, and they are attached once all
        // scalar fields are set.
        _result = new Trip();
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _result.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
        _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
        _result.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _result.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _result.cameraType = _cursor.getString(_cursorIndexOfCameraType);
        _result.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
        _result.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _result.driverName = _cursor.getString(_cursorIndexOfDriverName);
        _result.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
        _result.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
        // trip_stop_time is the only column here checked with isNull, so a stored NULL comes back
        // as null rather than a number.
        if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
          _result.tripStopTime = null;
        } else {
          _result.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
        _result.dvr = _tmp_2 != 0;
        _result.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
        _result.edvr = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _result.timeLapse = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
        _result.finished = _tmp_5 != 0;
        _result.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _result.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _result.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _result.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _result.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
        _result.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
        _result.dutyType = _cursor.getString(_cursorIndexOfDutyType);
        _result.packages = _cursor.getString(_cursorIndexOfPackages);
        _result.metadata = _cursor.getString(_cursorIndexOfMetadata);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
        _result.didStartTripAutomatically = _tmp_6 != 0;
        _result.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
        _result.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
        _result.division = _cursor.getString(_cursorIndexOfDivision);
        _result.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
        _result.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
        _result.recorderFrameRateSecondary = _cursor.getInt(_cursorIndexOfRecorderFrameRateSecondary);
        _result.dvrResolutionIdPrimary = _cursor.getInt(_cursorIndexOfDvrResolutionIdPrimary);
        _result.dvrResolutionIdSecondary = _cursor.getInt(_cursorIndexOfDvrResolutionIdSecondary);
        _result.firstLocation = _tmpFirstLocation;
        _result.lastLocation = _tmpLastLocation;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on the found path, the null path and on exceptions, so both the cursor and the pooled
      // query are always given back.
      _cursor.close();
      _statement.release();
    }
  }
}
