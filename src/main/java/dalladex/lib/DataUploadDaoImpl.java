/*
 * Finds the trips that are due for upload and returns each one as a trip paired with its metadata
 * row. getPendingTrips binds one timestamp into both placeholders of a single join query and opens
 * a cursor through Room. It looks up every column index by name once, then walks the rows,
 * building a Trip with two LMLocation objects and a TripMetadata for each row and wrapping them in
 * a TripAndMetadata. All selection logic lives in the SQL. The Java side only converts values,
 * turning integer flags into booleans and turning all-NULL column groups into null objects, and it
 * closes the cursor and releases the pooled statement in a finally block around the mapping.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads trips paired with their metadata for upload, mapping each joined row by column name into a
 * TripAndMetadata.
 */
public final class DataUploadDaoImpl extends DataUploadDao {
  /**
   * Set once by the constructor. getPendingTrips uses it both for the suspending-transaction check
   * and to open its cursor.
   */
  public final RoomDatabase __db;
  /**
   * Every query in this class runs against this database.
   */
  public DataUploadDaoImpl(RoomDatabase database) {
    this.__db = database;
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM trip";
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM trip_metadata";
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM failed_http_request";
      }
    };
  }

  /**
   * Returns at most 10 rows, or an empty list when nothing qualifies. currentTimestamp is compared
   * with next_update_time_stamp and with next_attempt_timestamp, so it must use the same units as
   * both columns.
   */
  @Override
  public List<TripAndMetadata> getPendingTrips(final long currentTimestamp) {
    // Up to 10 trips due for upload whose failed request, if any, may be retried by now.
    final String _sql = "select "
    		+ "    trip.*, trip_metadata.* from "
    		+ "      trip inner join trip_metadata on "
    		+ "        trip.trip_id = trip_metadata.id and "
    		+ "        trip_metadata.should_upload = 1 and "
    		+ "        (trip_metadata.upload_state =  1 or "
    		+ "        trip_metadata.upload_state = 0) "
    		+ "    left join failed_http_request on "
    		+ "      (failed_http_request.request_id like '%' || trip.trip_id)"
    		+ "where "
    		+ "(  "
    		+ "     ((trip_metadata.upload_state = 0) and "
    		+ "         ( "
    		+ "            (trip.finished = 1) or "
    		+ "            ( "
    		+ "                  trip_metadata.should_do_continuous_update = 1 "
    		+ "             ) "
    		+ "         ) "
    		+ "    ) "
    		+ "or "
    		+ "     ((trip_metadata.upload_state = 1) and "
    		+ "         ( "
    		+ "             (trip.finished = 1) or "
    		+ "              ( "
    		+ "                  trip_metadata.should_do_continuous_update = 1 and "
    		+ "                  (((trip_metadata.next_update_time_stamp <= ?) and "
    		+ "                    (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) "
    		+ "                      or "
    		+ "                     ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= "
    		+ "50"
    		+ " limit 1) > 0))) "
    		+ "                      or "
    		+ "                  ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) > 0) "
    		+ "              ) "
    		+ "          ) "
    		+ "    ) "
    		+ ") "
    		+ ") "
    		+ "and "
    		+ "( " // failed http requests related conditions
    		+ "failed_http_request.request_id is null or ( "
    		+ "     ( "
    		+ "       ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) "
    		+ "     or ( "
    		+ "       (trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id) "
    		+ "     ) "
		    + "     or ( "
		    + "       (trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id) "
		    + "          ) "
		    + "       )"
		    + "and failed_http_request.next_attempt_timestamp <= ?))"
    		+ "limit " + 10;
    // The count of 2 must equal the number of '?' in the SQL. The first '?' gates
    // next_update_time_stamp and the second gates next_attempt_timestamp; both take the same
    // value. Bind indices start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The first placeholder sits in the trip rules. A trip is kept only when its metadata has
    // should_upload = 1 and upload_state 0 or 1. In state 0 it qualifies if it is finished or set
    // for continuous update. In state 1 an unfinished trip also needs one of two things. Either
    // its next_update_time_stamp is at or before this value and it has an unuploaded route file or
    // an unuploaded event of priority 50 or more, or it has an unuploaded event of priority 100 or
    // more, whatever the time.
    int _argIndex = 1;
    // Example: a state-0 trip that is neither finished nor on continuous update is never returned,
    // whatever the timestamp. An unfinished state-1 trip whose only unuploaded event has priority
    // 70 waits for next_update_time_stamp. With priority 100 it qualifies at once.
    _statement.bindLong(_argIndex, currentTimestamp);
    // The second placeholder sits in the failed-request rules. The join matches any request_id
    // ending in the trip id, and a trip with no match passes. Otherwise the matched request must
    // fit the trip's state: the plain trip id when finished, 'onGoing_' plus the id for state 0,
    // or 'continuous_' plus the id for state 1. Its next_attempt_timestamp must also be at or
    // before this value, and a matched request of another kind fails the row. The index is set by
    // hand, so a new placeholder needs its own bind at the next index.
    _argIndex = 2;
    // Example with currentTimestamp 1000: an unfinished state-1 trip has continuous update on,
    // next_update_time_stamp 900 and one route file not yet uploaded, so it passes the trip rules.
    // If it also has a request 'continuous_' plus its id with next_attempt_timestamp 1200, then
    // 1200 > 1000 drops it. The same call with 1200 returns it.
    _statement.bindLong(_argIndex, currentTimestamp);
    // This query blocks, so it is refused from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // The false and null arguments mean the cursor is not copied and the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    // The query itself runs before this try. Everything that reads the cursor sits inside it, so
    // the finally below closes the cursor on every exit from the mapping.
    try {
      // Columns are found by name over trip.* and trip_metadata.*. A name present in both tables
      // would resolve to one column only, so names must stay distinct across them. Any missing
      // name throws before a row is read.
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      // failed_http_request also has a request_id column, but only trip.* and trip_metadata.* are
      // selected. So this name cannot pick up the failed request's id.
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
      // The column is named version_id while the Trip field it fills is versionCode. Renaming
      // either side means changing this lookup and the assignment in the loop together.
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
      // The eight first_location_ columns here and the eight last_location_ columns after them are
      // regrouped into the Trip's two LMLocation objects below.
      final int _cursorIndexOfFirstLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfFirstLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfFirstLocationSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfFirstLocationBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfFirstLocationAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfFirstLocationAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfFirstLocationHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfFirstLocationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLastLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLastLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfLastLocationSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfLastLocationBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfLastLocationAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfLastLocationAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfLastLocationHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfLastLocationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      // id is the metadata key. The join condition trip.trip_id = trip_metadata.id makes it equal
      // to trip_id on every returned row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUploadedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_device_id");
      final int _cursorIndexOfShouldUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_upload");
      final int _cursorIndexOfShouldUploadPostUploadStats = CursorUtil.getColumnIndexOrThrow(_cursor, "should_upload_post_upload_stats");
      final int _cursorIndexOfShouldDoContinuousUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "should_do_continuous_update");
      final int _cursorIndexOfEventsAttributesDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "events_attributes_deleted");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfNextUpdateTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_update_time_stamp");
      final int _cursorIndexOfIsUploadStatsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_stats_done");
      // Sized to the row count, which the limit keeps at 10 or fewer.
      final List<TripAndMetadata> _result = new ArrayList<TripAndMetadata>(_cursor.getCount());
      // The query has no order by, so the row order, and which 10 trips are chosen when more
      // qualify, is left to SQLite. Each row yields one TripAndMetadata.
      while(_cursor.moveToNext()) {
        final TripAndMetadata _item;
        final Trip _tmpTrip;
        // A Trip is built when at least one of its columns, including the location ones, is
        // non-NULL. Otherwise the item's trip is null. NULL numbers read as 0, NULL flags read as
        // false, and NULL text stays null.
        if (! (_cursor.isNull(_cursorIndexOfTripId) && _cursor.isNull(_cursorIndexOfRequestId) && _cursor.isNull(_cursorIndexOfUpdateIndex) && _cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfClientDeviceId) && _cursor.isNull(_cursorIndexOfAssetId) && _cursor.isNull(_cursorIndexOfFleetId) && _cursor.isNull(_cursorIndexOfCameraType) && _cursor.isNull(_cursorIndexOfRidecamPlusPlan) && _cursor.isNull(_cursorIndexOfDriverId) && _cursor.isNull(_cursorIndexOfDriverName) && _cursor.isNull(_cursorIndexOfTripDistance) && _cursor.isNull(_cursorIndexOfTripStartTime) && _cursor.isNull(_cursorIndexOfTripStopTime) && _cursor.isNull(_cursorIndexOfDvr) && _cursor.isNull(_cursorIndexOfEventCount) && _cursor.isNull(_cursorIndexOfEdvr) && _cursor.isNull(_cursorIndexOfTimeLapse) && _cursor.isNull(_cursorIndexOfFinished) && _cursor.isNull(_cursorIndexOfTimeZoneOffset) && _cursor.isNull(_cursorIndexOfTimeZoneID) && _cursor.isNull(_cursorIndexOfVersionName) && _cursor.isNull(_cursorIndexOfVersionCode) && _cursor.isNull(_cursorIndexOfSourceCount) && _cursor.isNull(_cursorIndexOfRecorderFrameRate) && _cursor.isNull(_cursorIndexOfDutyType) && _cursor.isNull(_cursorIndexOfPackages) && _cursor.isNull(_cursorIndexOfMetadata) && _cursor.isNull(_cursorIndexOfDidStartTripAutomatically) && _cursor.isNull(_cursorIndexOfNotificationToken) && _cursor.isNull(_cursorIndexOfIgnitionId) && _cursor.isNull(_cursorIndexOfDivision) && _cursor.isNull(_cursorIndexOfIgnitionTripIndex) && _cursor.isNull(_cursorIndexOfCollageMode) && _cursor.isNull(_cursorIndexOfRecorderFrameRateSecondary) && _cursor.isNull(_cursorIndexOfDvrResolutionIdPrimary) && _cursor.isNull(_cursorIndexOfDvrResolutionIdSecondary) && _cursor.isNull(_cursorIndexOfFirstLocationLongitude) && _cursor.isNull(_cursorIndexOfFirstLocationLatitude) && _cursor.isNull(_cursorIndexOfFirstLocationSpeed) && _cursor.isNull(_cursorIndexOfFirstLocationBearing) && _cursor.isNull(_cursorIndexOfFirstLocationAltitude) && _cursor.isNull(_cursorIndexOfFirstLocationAccuracy) && _cursor.isNull(_cursorIndexOfFirstLocationHasSpeed) && _cursor.isNull(_cursorIndexOfFirstLocationTimestamp) && _cursor.isNull(_cursorIndexOfLastLocationLongitude) && _cursor.isNull(_cursorIndexOfLastLocationLatitude) && _cursor.isNull(_cursorIndexOfLastLocationSpeed) && _cursor.isNull(_cursorIndexOfLastLocationBearing) && _cursor.isNull(_cursorIndexOfLastLocationAltitude) && _cursor.isNull(_cursorIndexOfLastLocationAccuracy) && _cursor.isNull(_cursorIndexOfLastLocationHasSpeed) && _cursor.isNull(_cursorIndexOfLastLocationTimestamp))) {
          // Both locations are always built for a non-null Trip, even when their own columns are
          // all NULL. In that case they hold zeros and hasSpeed is false.
          final LMLocation _tmpFirstLocation;
          // A fresh LMLocation is created per row, so no two items share a location object.
          _tmpFirstLocation = new LMLocation();
          // Because NULL reads as 0, a location at longitude 0 and latitude 0 cannot be told apart
          // from one whose columns were all NULL.
          _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfFirstLocationLongitude);
          _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfFirstLocationLatitude);
          // Speed, bearing and accuracy are read with getFloat, so any stored value beyond float
          // precision is rounded.
          _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfFirstLocationSpeed);
          _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfFirstLocationBearing);
          _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfFirstLocationAltitude);
          _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfFirstLocationAccuracy);
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfFirstLocationHasSpeed);
          // Flags are stored as integers, so any non-zero value means true.
          _tmpFirstLocation.hasSpeed = _tmp != 0;
          _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfFirstLocationTimestamp);
          final LMLocation _tmpLastLocation;
          _tmpLastLocation = new LMLocation();
          _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLastLocationLongitude);
          _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLastLocationLatitude);
          _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfLastLocationSpeed);
          _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfLastLocationBearing);
          _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfLastLocationAltitude);
          _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfLastLocationAccuracy);
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfLastLocationHasSpeed);
          _tmpLastLocation.hasSpeed = _tmp_1 != 0;
          _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfLastLocationTimestamp);
          _tmpTrip = new Trip();
          _tmpTrip.tripId = _cursor.getString(_cursorIndexOfTripId);
          _tmpTrip.requestId = _cursor.getString(_cursorIndexOfRequestId);
          _tmpTrip.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
          _tmpTrip.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
          _tmpTrip.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
          _tmpTrip.assetId = _cursor.getString(_cursorIndexOfAssetId);
          _tmpTrip.fleetId = _cursor.getString(_cursorIndexOfFleetId);
          _tmpTrip.cameraType = _cursor.getString(_cursorIndexOfCameraType);
          _tmpTrip.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
          _tmpTrip.driverId = _cursor.getString(_cursorIndexOfDriverId);
          _tmpTrip.driverName = _cursor.getString(_cursorIndexOfDriverName);
          _tmpTrip.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
          _tmpTrip.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
          // tripStopTime is the only Trip column here that keeps NULL as null instead of reading
          // it as 0.
          if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
            _tmpTrip.tripStopTime = null;
          } else {
            _tmpTrip.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
          }
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
          _tmpTrip.dvr = _tmp_2 != 0;
          _tmpTrip.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
          _tmpTrip.edvr = _tmp_3 != 0;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
          _tmpTrip.timeLapse = _tmp_4 != 0;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
          _tmpTrip.finished = _tmp_5 != 0;
          _tmpTrip.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
          _tmpTrip.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
          _tmpTrip.versionName = _cursor.getString(_cursorIndexOfVersionName);
          _tmpTrip.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
          _tmpTrip.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
          _tmpTrip.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
          _tmpTrip.dutyType = _cursor.getString(_cursorIndexOfDutyType);
          // packages and metadata are copied as raw text, and nothing in this method parses them.
          _tmpTrip.packages = _cursor.getString(_cursorIndexOfPackages);
          _tmpTrip.metadata = _cursor.getString(_cursorIndexOfMetadata);
          final int _tmp_6;
          _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
          _tmpTrip.didStartTripAutomatically = _tmp_6 != 0;
          _tmpTrip.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
          _tmpTrip.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
          _tmpTrip.division = _cursor.getString(_cursorIndexOfDivision);
          _tmpTrip.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
          _tmpTrip.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
          _tmpTrip.recorderFrameRateSecondary = _cursor.getInt(_cursorIndexOfRecorderFrameRateSecondary);
          _tmpTrip.dvrResolutionIdPrimary = _cursor.getInt(_cursorIndexOfDvrResolutionIdPrimary);
          _tmpTrip.dvrResolutionIdSecondary = _cursor.getInt(_cursorIndexOfDvrResolutionIdSecondary);
          // Each Trip owns the two LMLocation objects built above for this row.
          _tmpTrip.firstLocation = _tmpFirstLocation;
          _tmpTrip.lastLocation = _tmpLastLocation;
        } else {
          _tmpTrip = null;
        }
        final TripMetadata _tmpTripMetadata;
        // The same rule applies to metadata: tripMetadata is null only when every metadata column
        // is NULL.
        if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUploadedDeviceId) && _cursor.isNull(_cursorIndexOfShouldUpload) && _cursor.isNull(_cursorIndexOfShouldUploadPostUploadStats) && _cursor.isNull(_cursorIndexOfShouldDoContinuousUpdate) && _cursor.isNull(_cursorIndexOfEventsAttributesDeleted) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfUploadState) && _cursor.isNull(_cursorIndexOfNextUpdateTimeStamp) && _cursor.isNull(_cursorIndexOfIsUploadStatsDone))) {
          final boolean _tmpShouldUpload;
          final int _tmp_7;
          // The join requires should_upload = 1, so shouldUpload reads as true for any row this
          // query returns.
          _tmp_7 = _cursor.getInt(_cursorIndexOfShouldUpload);
          _tmpShouldUpload = _tmp_7 != 0;
          final boolean _tmpShouldDoContinuousUpdate;
          final int _tmp_8;
          _tmp_8 = _cursor.getInt(_cursorIndexOfShouldDoContinuousUpdate);
          // In the query, should_do_continuous_update decides whether an unfinished trip can
          // qualify. Here it only becomes a boolean passed to the constructor.
          _tmpShouldDoContinuousUpdate = _tmp_8 != 0;
          // These three values go through the constructor. Everything else is assigned afterwards.
          _tmpTripMetadata = new TripMetadata(_cursor.getString(_cursorIndexOfId),_tmpShouldUpload,_tmpShouldDoContinuousUpdate);
          _tmpTripMetadata.uploadedDeviceId = _cursor.getString(_cursorIndexOfUploadedDeviceId);
          final boolean _tmpShouldUploadPostUploadStats;
          final int _tmp_9;
          _tmp_9 = _cursor.getInt(_cursorIndexOfShouldUploadPostUploadStats);
          _tmpShouldUploadPostUploadStats = _tmp_9 != 0;
          _tmpTripMetadata.shouldUploadPostUploadStats = _tmpShouldUploadPostUploadStats;
          final boolean _tmpEvents_attributes_deleted;
          final int _tmp_10;
          _tmp_10 = _cursor.getInt(_cursorIndexOfEventsAttributesDeleted);
          _tmpEvents_attributes_deleted = _tmp_10 != 0;
          _tmpTripMetadata.events_attributes_deleted = _tmpEvents_attributes_deleted;
          // NULL timestamp stays null. A NULL next_update_time_stamp below reads as 0.
          if (_cursor.isNull(_cursorIndexOfTimestamp)) {
            _tmpTripMetadata.timestamp = null;
          } else {
            _tmpTripMetadata.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          }
          // The query admits only upload_state 0 or 1, so uploadState holds 0 or 1 on every
          // returned row.
          _tmpTripMetadata.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
          // In the query a NULL next_update_time_stamp fails the <= test, so such a state-1 trip
          // passes only by being finished or by having a priority 100 event. Here the same NULL
          // becomes 0.
          _tmpTripMetadata.nextUpdateTimeStamp = _cursor.getLong(_cursorIndexOfNextUpdateTimeStamp);
          final boolean _tmpIsUploadStatsDone;
          final int _tmp_11;
          _tmp_11 = _cursor.getInt(_cursorIndexOfIsUploadStatsDone);
          _tmpIsUploadStatsDone = _tmp_11 != 0;
          _tmpTripMetadata.isUploadStatsDone = _tmpIsUploadStatsDone;
        } else {
          _tmpTripMetadata = null;
        }
        // Both parts are assigned even when null, so a caller has to check trip and tripMetadata
        // before use.
        _item = new TripAndMetadata();
        _item.trip = _tmpTrip;
        _item.tripMetadata = _tmpTripMetadata;
        _result.add(_item);
      }
      // The list holds plain objects filled from the cursor's values, so closing the cursor in the
      // finally leaves them usable.
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws. Once released,
      // the statement goes back to Room and must not be touched.
      _cursor.close();
      _statement.release();
    }
  }
}
