/*
 * Defines the concrete Room database for the dalladex.lib package: it creates, drops, validates
 * and empties twenty-four SQLite tables and hands out one lazily built DAO of each kind.
 * createOpenHelper plugs a RoomOpenHelper delegate into the configured open-helper factory. On the
 * first open the delegate creates every table and stamps an identity hash; on a destructive
 * migration it drops them all; after creation or migration it builds an expected description of
 * each table and compares it with what SQLite reports. createInvalidationTracker names the same
 * tables so Room can tell observers about writes, and clearAllTables empties them in one
 * transaction, then checkpoints and vacuums. The DAO getters use this object as their shared lock
 * and pass it to each DAO they build.
 */
package dalladex.lib;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * RoomDatabase drives this subclass of AppDatabase. During setup the superclass calls
 * createOpenHelper and createInvalidationTracker, and callers reach data only through the DAO
 * getters at the bottom, which override AppDatabase's DAO methods. The unchecked-warning
 * suppression covers the whole class. Table names appear as literals in four places (create, drop,
 * clear and the tracker list), and each place lists the same twenty-four tables in the same order,
 * so a table added or removed in one place has to be changed in all four.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cache for dao(). It starts null and only the getter sets it; this class never resets it.
   * Because it is volatile, a thread that sees a non-null reference in the unlocked first check
   * also sees the fully constructed DallaDexDao_Impl behind it, which is what makes that check
   * lock-free.
   */
  public volatile DallaDexDao generalDaoInstance;

  /**
   * Cache for dataUploadServiceDao(). The field has the same name as the method, which Java allows
   * because fields and methods live in separate namespaces, so the bare name inside the getter
   * always means this field. Once built it holds a DataUploadDaoImpl, and volatile plays the same
   * publishing role as for generalDaoInstance.
   */
  public volatile DataUploadDao dataUploadServiceDao;

  /**
   * Cache for dbCleanUpDao(). It holds a DbCleanUpDaoImpl after the first call, and volatile lets
   * the getter's unlocked read see a fully built object.
   */
  public volatile DbCleanUpDao dbCleanUpDaoInstance;

  /**
   * Cache for fileDAO(). It holds a FileDaoImpl after the first call. Like the other caches it is
   * written only inside the synchronized block of its getter.
   */
  public volatile FileDao fileDaoInstance;

  /**
   * Cache for getSnapshotDao(). It holds a SnapshotDaoImpl once built; the DAO works against the
   * snapshots table created by createAllTables.
   */
  public volatile SnapshotDao snapshotDaoInstance;

  /**
   * Cache for languagePackDao(). It holds a LanguagePackDaoImpl after the first call, published
   * through volatile in the same way as the other DAO caches.
   */
  public volatile LanguagePackDao languagePackDaoInstance;

  /**
   * Cache for recordedFileAccessObject(). The field and the method share one name, and the object
   * stored here is a RecordedFileStore typed as RecordedFileDao. It stays null until the getter
   * first runs.
   */
  public volatile RecordedFileDao recordedFileAccessObject;

  /**
   * Cache for routeFileDAO(). It holds a RouteFileDaoImpl after the first call and is written only
   * under the lock on this database.
   */
  public volatile RouteFileDao routeFileDaoInstance;

  /**
   * Cache for syncDao(). The field and method share a name; the stored object is a SyncedDao
   * exposed only through the BaseDao type, so callers see BaseDao's methods alone.
   */
  public volatile BaseDao syncDao;

  /**
   * Cache for tripDAO(). It holds a TripDaoImpl after the first call, published through volatile
   * for the getter's unlocked read.
   */
  public volatile TripDao tripDaoInstance;

  /**
   * Cache for audioAlertDao(). The declared type is RecordingDao, while the getter fills it with
   * an AudioAlertDaoImpl; callers only see what RecordingDao declares.
   */
  public volatile RecordingDao audioAlertDaoInstance;

  /**
   * Builds the helper that RoomDatabase uses for every connection. Nothing touches the disk here.
   * The returned helper opens the file lazily on the first readable or writable request, and only
   * then does RoomOpenHelper call the delegate below to create, migrate, validate and open the
   * schema.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with 123, the schema version that RoomOpenHelper hands to the platform
    // open helper. The platform compares it with the version stored in the file to decide between
    // create, upgrade and downgrade. The two strings passed after the delegate are the identity
    // hash this schema expects and a legacy hash that RoomOpenHelper also accepts when it checks
    // room_master_table on open.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(123) {
      // Runs once, when the open helper finds a brand-new file. The platform helper wraps this
      // step in a transaction, so a failing statement leaves no half-built schema. Each statement
      // uses IF NOT EXISTS, so a table that already exists under the same name is left as it is,
      // and any column difference in it is caught later by onValidateSchema rather than here.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Single key column trip_id. The location data is flattened into first_location_* and
        // last_location_* column groups, all declared NOT NULL, so every row must carry values for
        // both groups. trip_stop_time is nullable while trip_start_time is not; onValidateSchema
        // mirrors exactly this split with notNull false and true.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `camera_type` TEXT NOT NULL, `ridecam_plus_plan` TEXT, `driver_id` TEXT, `driver_name` TEXT, `trip_distance` REAL NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `time_zone_id` TEXT, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, `duty_type` TEXT NOT NULL, `packages` TEXT NOT NULL, `metadata` TEXT, `did_start_trip_automatically` INTEGER NOT NULL, `notification_token` TEXT, `ignition_id` TEXT, `division` TEXT, `ignition_trip_index` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate_secondary` INTEGER NOT NULL, `dvr_resolution_id_primary` INTEGER NOT NULL, `dvr_resolution_id_secondary` INTEGER NOT NULL, `first_location_longitude` REAL NOT NULL, `first_location_latitude` REAL NOT NULL, `first_location_speed` REAL NOT NULL, `first_location_bearing` REAL NOT NULL, `first_location_altitude` REAL NOT NULL, `first_location_accuracy` REAL NOT NULL, `first_location_hasSpeed` INTEGER NOT NULL, `first_location_timestamp` INTEGER NOT NULL, `last_location_longitude` REAL NOT NULL, `last_location_latitude` REAL NOT NULL, `last_location_speed` REAL NOT NULL, `last_location_bearing` REAL NOT NULL, `last_location_altitude` REAL NOT NULL, `last_location_accuracy` REAL NOT NULL, `last_location_hasSpeed` INTEGER NOT NULL, `last_location_timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        // Composite key (file_id, trip_id). The same file_id may appear under different trip_ids
        // but only once per trip. The validation gives file_id key position 1 and trip_id position
        // 2, matching the order in this PRIMARY KEY clause.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recorded_files` (`ready` INTEGER NOT NULL, `file_id` TEXT NOT NULL, `start_ts` INTEGER NOT NULL, `trip_id` TEXT NOT NULL, `end_ts` INTEGER NOT NULL, `ins_file_path` TEXT, `stream_file_path` TEXT, `acc_file_path` TEXT, `dvr` INTEGER NOT NULL, `size` INTEGER NOT NULL, `storage_id` TEXT NOT NULL, `internal_storage` INTEGER NOT NULL, `swap_u_v` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `version` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `stream_type` INTEGER NOT NULL, PRIMARY KEY(`file_id`, `trip_id`))");
        // row_id is declared INTEGER and is the only key column, which in SQLite makes it an alias
        // of the rowid. Unlike the AUTOINCREMENT ids in dvr_request, custom_audio_alert and
        // snapshots, SQLite may hand a new row the value of a deleted one. Here event_index is NOT
        // NULL, whereas dvr_request declares its event_index nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (`row_id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `acc_file_name` TEXT, `trip_id` TEXT, `stream_file_id` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `time_zone_id` TEXT, `retry_count` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `event_index` INTEGER NOT NULL, `video_generated` INTEGER NOT NULL, `video_delete_time` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `meta_data` TEXT, `timelapse_capture_interval` INTEGER NOT NULL, `timelapse_display_interval` REAL NOT NULL, `type` TEXT NOT NULL, `picture_in_picture_type` TEXT NOT NULL, `stream_file_id_secondary` TEXT, `frame_rate` INTEGER NOT NULL, `generation_type` TEXT NOT NULL, PRIMARY KEY(`row_id`))");
        // Keyed by the INTEGER column id. Several bookkeeping columns may be NULL (attempt_count,
        // uploaded_timestamp, signal_strength, target_event_index). metadata is TEXT NOT NULL with
        // no default, so every insert must supply a metadata string.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lm_file_info` (`id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `s3_file_name` TEXT, `file_path` TEXT, `device_id` TEXT NOT NULL, `upload` INTEGER NOT NULL, `ready` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `dropped` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `allow_only_direct_upload` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `content_type` TEXT, `category` TEXT, `region_id` INTEGER NOT NULL, `trip_id` TEXT, `media_category` INTEGER NOT NULL, `target_event_index` INTEGER, `target_event_key` TEXT, `source_type` TEXT, `file_index` INTEGER NOT NULL, `upload_status` TEXT NOT NULL, `upload_status_reason` TEXT, `upload_status_message` TEXT, `upload_status_timestamp` INTEGER NOT NULL, `last_updated_upload_status_timestamp` INTEGER, `uploaded_timestamp` INTEGER, `first_upload_attempt_timestamp` INTEGER, `attempt_count` INTEGER, `upload_from_smartcam_attempt_count` INTEGER NOT NULL, `network_type` TEXT, `signal_strength` INTEGER, `network_sub_type` TEXT, `metadata` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `time_taken_for_upload` INTEGER NOT NULL, `total_data_uploaded_size` INTEGER NOT NULL, `total_time_taken_for_upload` INTEGER NOT NULL, `network_usage_tag` INTEGER NOT NULL, `notification_id` TEXT, PRIMARY KEY(`id`))");
        // Keyed by the TEXT event_id. name, value and trip_id may be NULL, while device_id, type
        // and the numeric columns may not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, `type` TEXT NOT NULL, `is_public` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");
        // Three-column key (trip_id, name, count). The same name may repeat within a trip only
        // with a different count; writing the same triple twice collides with the key. The
        // validation records positions 1, 2 and 3 in that order.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_att` (`trip_id` TEXT NOT NULL, `name` TEXT NOT NULL, `count` INTEGER NOT NULL, `value` TEXT, `type` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `name`, `count`))");
        // AUTOINCREMENT makes SQLite remember the highest id ever used in its sqlite_sequence
        // table and never reissue a smaller or reused one, even after deletes. The DELETE in
        // clearAllTables does not reset that counter. The statement has no trailing PRIMARY KEY
        // clause because the key is declared inline on id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dvr_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` TEXT, `trip_id` TEXT, `file_name` TEXT, `s3_file_name` TEXT, `file_path` TEXT, `acc_file_name` TEXT, `acc_file_path` TEXT, `acc_s3_file_name` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `time_zone_id` TEXT, `message` TEXT, `internal_message` TEXT, `status` INTEGER NOT NULL, `cancelled_reason` INTEGER, `last_uploaded_status` INTEGER NOT NULL, `acc_upload_status` INTEGER NOT NULL, `last_acc_upload_status` INTEGER NOT NULL, `meta_data` TEXT, `event_index` INTEGER, `video_quality` INTEGER NOT NULL, `is_timelapse` INTEGER NOT NULL, `timelapse_capture_interval` INTEGER NOT NULL, `timelapse_display_interval` REAL NOT NULL, `video_type` TEXT NOT NULL, `picture_in_picture_type` TEXT NOT NULL, `retry_count` INTEGER NOT NULL, `request_type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `secondary_file_name` TEXT, `secondary_s3_file_name` TEXT, `primary_file_status` INTEGER NOT NULL, `secondary_file_status` INTEGER NOT NULL, `secondary_file_resolutionId` INTEGER NOT NULL, `secondary_file_bitrate` INTEGER NOT NULL, `secondary_file_video_quality` INTEGER NOT NULL, `live_streaming_max_duration` INTEGER NOT NULL, `live_streaming_request_id` TEXT, `live_stream_name` TEXT, `live_stream_aws_region` TEXT, `frame_rate_id` INTEGER NOT NULL, `secondary_file_frame_rate_id` INTEGER NOT NULL)");
        // Keyed by the INTEGER tile_id. The four bounds, the three timestamps and version are NOT
        // NULL, and only the two file path columns may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tile_info` (`tile_id` INTEGER NOT NULL, `lat_min` REAL NOT NULL, `lon_min` REAL NOT NULL, `lat_max` REAL NOT NULL, `lon_max` REAL NOT NULL, `file_path` TEXT, `overrides_file_path` TEXT, `download_timestamp` INTEGER NOT NULL, `last_update_timestamp` INTEGER NOT NULL, `next_update_timestamp` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`tile_id`))");
        // One row per request_id. Every column is NOT NULL, so a row always records both attempt
        // timestamps, the attempt count, the last response code and the drop flag together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `failed_http_request` (`request_id` TEXT NOT NULL, `last_attempt_timestamp` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `last_attempt_response_code` INTEGER NOT NULL, `drop_request` INTEGER NOT NULL, PRIMARY KEY(`request_id`))");
        // Keyed by a TEXT column named id rather than trip_id. Apart from uploaded_device_id,
        // every column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_metadata` (`id` TEXT NOT NULL, `uploaded_device_id` TEXT, `should_upload` INTEGER NOT NULL, `should_upload_post_upload_stats` INTEGER NOT NULL, `should_do_continuous_update` INTEGER NOT NULL, `events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `upload_state` INTEGER NOT NULL, `next_update_time_stamp` INTEGER NOT NULL, `is_upload_stats_done` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Two columns keyed by trip_id, so it holds at most one update_index per trip.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `synced_trips` (`trip_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        // The table's only column is its key, so the existence of an event_id row is the whole
        // record, and inserting the same id twice collides with the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `synced_events` (`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
        // Same shape as synced_events, keyed by filename.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` (`filename` TEXT NOT NULL, PRIMARY KEY(`filename`))");
        // Keyed by an INTEGER file_id without AUTOINCREMENT, holding one upload_status_timestamp
        // per file id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `client_files` (`file_id` INTEGER NOT NULL, `upload_status_timestamp` INTEGER NOT NULL, PRIMARY KEY(`file_id`))");
        // Keyed by ssid, with a nullable password. deleted is an ordinary NOT NULL column, so
        // marking an entry deleted keeps the row and its ssid key occupied.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (`ssid` TEXT NOT NULL, `password` TEXT, `timestamp` INTEGER NOT NULL, `net_id` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`ssid`))");
        // The key is (trip_id, file_index), and name takes no part in it. Two rows in one trip may
        // share a name if their file_index differs, but not the reverse. The validation reflects
        // this by giving name position 0 and file_index position 2.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route_file_info` (`trip_id` TEXT NOT NULL, `name` TEXT NOT NULL, `file_index` INTEGER NOT NULL, `s3_file_name` TEXT, `timestamp` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `file_index`))");
        // One row per language_code, with three NOT NULL fields for the audio files' timestamps
        // and download state.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `language_pack` (`language_code` TEXT NOT NULL, `audio_files_modified_timestamp` INTEGER NOT NULL, `audio_files_requested_timestamp` INTEGER NOT NULL, `audio_files_downloaded` INTEGER NOT NULL, PRIMARY KEY(`language_code`))");
        // AUTOINCREMENT id, as in dvr_request. file_id and language_code are NOT NULL TEXT and are
        // not part of the key, so several rows may share them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_audio_alert` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` TEXT NOT NULL, `language_code` TEXT NOT NULL, `description` TEXT, `cloud_file_name` TEXT, `local_file_path` TEXT)");
        // AUTOINCREMENT id. The location_* column group is laid out like the trip table's location
        // groups and is all NOT NULL, while distance and trip_id may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `event_type` TEXT, `sequence_id` TEXT NOT NULL, `trip_id` TEXT, `timestamp` INTEGER NOT NULL, `ignition_status` INTEGER NOT NULL, `distance` REAL, `location_longitude` REAL NOT NULL, `location_latitude` REAL NOT NULL, `location_speed` REAL NOT NULL, `location_bearing` REAL NOT NULL, `location_altitude` REAL NOT NULL, `location_accuracy` REAL NOT NULL, `location_hasSpeed` INTEGER NOT NULL, `location_timestamp` INTEGER NOT NULL)");
        // Composite key (fleet_id, driver_id), so each driver within a fleet has one row and its
        // language_code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `driver_language_code` (`fleet_id` TEXT NOT NULL, `driver_id` TEXT NOT NULL, `language_code` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `driver_language_updated_timestamp` INTEGER NOT NULL, PRIMARY KEY(`fleet_id`, `driver_id`))");
        // Unlike the other tables, this one declares DEFAULT values, which SQLite uses when an
        // INSERT leaves a column out. Each default must match the defaultValue string that
        // onValidateSchema gives for that column: DEFAULT -1 pairs with "-1", and DEFAULT 0.0 with
        // "0.0"; DEFAULT 0 on a REAL column would not match "0.0". minProcessingTime starts at
        // 2147483647, which is Integer.MAX_VALUE. timeHistogram is NOT NULL with no default, so
        // every insert must supply it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `enginePerformanceStats` (`tripId` TEXT NOT NULL, `engineName` TEXT NOT NULL, `averageProcessingTime` REAL NOT NULL DEFAULT 0.0, `maxProcessingTime` INTEGER NOT NULL DEFAULT -1, `minProcessingTime` INTEGER NOT NULL DEFAULT 2147483647, `zeroMeanVarOfProcessingTime` REAL NOT NULL DEFAULT 0.0, `varOfProcessingTime` REAL NOT NULL DEFAULT 0.0, `framesProcessed` INTEGER NOT NULL DEFAULT 0, `framesRequired` INTEGER NOT NULL DEFAULT 0, `timeHistogram` TEXT NOT NULL, PRIMARY KEY(`tripId`, `engineName`))");
        // Keyed by tripId. customEventsCount is NOT NULL. Every other column comes in a pair
        // sharing a prefix (monitoringDuration and eventCount), and each column of a pair is
        // nullable with no default, so a missing category reads back as NULL rather than 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eventSummaryStats` (`tripId` TEXT NOT NULL, `customEventsCount` INTEGER NOT NULL, `speedSignViolation_monitoringDuration` INTEGER, `speedSignViolation_eventCount` INTEGER, `stopSignViolation_monitoringDuration` INTEGER, `stopSignViolation_eventCount` INTEGER, `upperSpeedLimitViolation_monitoringDuration` INTEGER, `upperSpeedLimitViolation_eventCount` INTEGER, `laneDrift_monitoringDuration` INTEGER, `laneDrift_eventCount` INTEGER, `laneDeparture_monitoringDuration` INTEGER, `laneDeparture_eventCount` INTEGER, `tailGating_monitoringDuration` INTEGER, `tailGating_eventCount` INTEGER, `cornering_monitoringDuration` INTEGER, `cornering_eventCount` INTEGER, `hardBraking_monitoringDuration` INTEGER, `hardBraking_eventCount` INTEGER, `harshAcceleration_monitoringDuration` INTEGER, `harshAcceleration_eventCount` INTEGER, `distraction_monitoringDuration` INTEGER, `distraction_eventCount` INTEGER, `drowsiness_monitoringDuration` INTEGER, `drowsiness_eventCount` INTEGER, `cellphoneDistraction_monitoringDuration` INTEGER, `cellphoneDistraction_eventCount` INTEGER, `smokingDistraction_monitoringDuration` INTEGER, `smokingDistraction_eventCount` INTEGER, `drinkingDistraction_monitoringDuration` INTEGER, `drinkingDistraction_eventCount` INTEGER, `forwardCollisionWarning_monitoringDuration` INTEGER, `forwardCollisionWarning_eventCount` INTEGER, `anomalies_monitoringDuration` INTEGER, `anomalies_eventCount` INTEGER, PRIMARY KEY(`tripId`))");
        // Most counters are INTEGER NOT NULL DEFAULT 0. The three secondary* columns are TEXT,
        // nullable and without a default, unlike their primary counterparts. Changing a type here
        // without the matching change in onValidateSchema would fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dvrStats` (`tripId` TEXT NOT NULL, `noOfRoadFramesPreviewed` INTEGER NOT NULL DEFAULT 0, `noOfDriverFramesPreviewed` INTEGER NOT NULL DEFAULT 0, `totalNoOfFramesRecorded` INTEGER NOT NULL DEFAULT 0, `primaryFramesRecorded` INTEGER NOT NULL DEFAULT 0, `secondaryFramesRecorded` TEXT, `noOfRoadFramesSkippedByFpsCap` INTEGER NOT NULL DEFAULT 0, `noOfDriverFramesSkippedByFpsCap` INTEGER NOT NULL DEFAULT 0, `totalDataSize` INTEGER NOT NULL DEFAULT 0, `primaryVideoDataSize` INTEGER NOT NULL DEFAULT 0, `secondaryVideoDataSize` TEXT, `totalFramesAboveAcceptableFramerateForPrimaryVideo` INTEGER NOT NULL DEFAULT 0, `totalFramesAboveAcceptableFramerateForSecondaryVideo` TEXT, PRIMARY KEY(`tripId`))");
        // class and object are column names and stay backtick-quoted in this statement. The
        // validation names them bare, because TableInfo.read reports names without quotes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `push_notification` (`notification_id` TEXT NOT NULL, `class` TEXT NOT NULL, `object` TEXT NOT NULL, `request_action` TEXT, `status` TEXT NOT NULL, `message` TEXT, `request_data` TEXT, `reply_data` TEXT, `reply_retry_count` INTEGER NOT NULL, `last_updated_status` TEXT, `time_stamp` INTEGER NOT NULL, `num_of_attempts` INTEGER NOT NULL, PRIMARY KEY(`notification_id`))");
        // Bookkeeping table that RoomOpenHelper reads on open. It is created here so it exists
        // from the first create. It has no validation block below and does not appear in the drop,
        // clear or tracker lists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the single row with key 42. INSERT OR REPLACE overwrites that row instead of
        // failing if it already exists. The stored string must equal the first hash passed to
        // RoomOpenHelper at the end of this delegate, because RoomOpenHelper compares the two on
        // open and refuses the file when they differ; the two literals have to change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '058cff575fec96def9e54ce4061e6b94')");
      }

      // RoomOpenHelper calls this for a destructive migration, and createAllTables then rebuilds
      // an empty schema. The list must name every table that createAllTables creates; otherwise an
      // old table would survive, be skipped by IF NOT EXISTS, and could then fail validation.
      // room_master_table is not dropped, since its INSERT OR REPLACE rewrites it.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `trip`");
        _db.execSQL("DROP TABLE IF EXISTS `recorded_files`");
        _db.execSQL("DROP TABLE IF EXISTS `event_video`");
        _db.execSQL("DROP TABLE IF EXISTS `lm_file_info`");
        _db.execSQL("DROP TABLE IF EXISTS `events`");
        _db.execSQL("DROP TABLE IF EXISTS `trip_att`");
        _db.execSQL("DROP TABLE IF EXISTS `dvr_request`");
        _db.execSQL("DROP TABLE IF EXISTS `tile_info`");
        _db.execSQL("DROP TABLE IF EXISTS `failed_http_request`");
        _db.execSQL("DROP TABLE IF EXISTS `trip_metadata`");
        _db.execSQL("DROP TABLE IF EXISTS `synced_trips`");
        _db.execSQL("DROP TABLE IF EXISTS `synced_events`");
        _db.execSQL("DROP TABLE IF EXISTS `synced_files`");
        _db.execSQL("DROP TABLE IF EXISTS `client_files`");
        _db.execSQL("DROP TABLE IF EXISTS `wifi_access_points`");
        _db.execSQL("DROP TABLE IF EXISTS `route_file_info`");
        _db.execSQL("DROP TABLE IF EXISTS `language_pack`");
        _db.execSQL("DROP TABLE IF EXISTS `custom_audio_alert`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshots`");
        _db.execSQL("DROP TABLE IF EXISTS `driver_language_code`");
        _db.execSQL("DROP TABLE IF EXISTS `enginePerformanceStats`");
        _db.execSQL("DROP TABLE IF EXISTS `eventSummaryStats`");
        _db.execSQL("DROP TABLE IF EXISTS `dvrStats`");
        _db.execSQL("DROP TABLE IF EXISTS `push_notification`");
        // mCallbacks is the callback list RoomDatabase keeps from its builder and is checked for
        // null before use. The callbacks run only after every table is gone, so each one sees an
        // empty schema. The indexed loop reads the size once, so a callback added during the loop
        // is not visited.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file. The tables already exist, so callbacks
      // registered on the builder can insert starting rows; nothing here creates schema.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration step and after validation has passed.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker set-up and the callbacks, so that code reaching back into the
        // database from them finds this connection in place.
        mDatabase = _db;
        // Sets up the invalidation tracker on this connection before any callback gets a chance to
        // write, so writes to the tables listed in createInvalidationTracker can be reported to
        // observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the triggers that Room keeps for FTS tables before any migration statement runs,
        // so those triggers cannot interfere with the migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called by RoomOpenHelper after createAllTables or after migrations. A false result makes
      // the open fail with an IllegalStateException that carries the message. Tables are checked
      // in the same order as createAllTables, and the method returns at the first mismatch, so a
      // later table is checked only once every earlier one passes.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected table is a map from column name to TableInfo.Column. The initial capacity
        // equals the number of columns put into it, 53 here. Map order plays no part, because the
        // comparison looks columns up by name.
        final HashMap<String, TableInfo.Column> _columnsTrip = new HashMap<String, TableInfo.Column>(53);
        // The Column arguments are, in order: name, SQL type, notNull, key position (1 for the
        // first key column, 0 for a column outside the key), default value text or null, and
        // CREATED_FROM_ENTITY, which marks this as the expected side. trip_id is TEXT NOT NULL and
        // the sole key column.
        _columnsTrip.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("request_id", new TableInfo.Column("request_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("update_index", new TableInfo.Column("update_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("client_device_id", new TableInfo.Column("client_device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("asset_id", new TableInfo.Column("asset_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("fleet_id", new TableInfo.Column("fleet_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("camera_type", new TableInfo.Column("camera_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("ridecam_plus_plan", new TableInfo.Column("ridecam_plus_plan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("driver_id", new TableInfo.Column("driver_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("driver_name", new TableInfo.Column("driver_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("trip_distance", new TableInfo.Column("trip_distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("trip_start_time", new TableInfo.Column("trip_start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull false mirrors the missing NOT NULL in the CREATE statement. Adding NOT NULL to
        // the DDL alone would make TableInfo.read report true, and the comparison would fail.
        _columnsTrip.put("trip_stop_time", new TableInfo.Column("trip_stop_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("dvr", new TableInfo.Column("dvr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("event_count", new TableInfo.Column("event_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("edvr", new TableInfo.Column("edvr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("time_lapse", new TableInfo.Column("time_lapse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("time_zone_offset", new TableInfo.Column("time_zone_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("time_zone_id", new TableInfo.Column("time_zone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("version_name", new TableInfo.Column("version_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("version_id", new TableInfo.Column("version_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("source_count", new TableInfo.Column("source_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("recorder_frame_rate", new TableInfo.Column("recorder_frame_rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("duty_type", new TableInfo.Column("duty_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("packages", new TableInfo.Column("packages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("did_start_trip_automatically", new TableInfo.Column("did_start_trip_automatically", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("notification_token", new TableInfo.Column("notification_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("ignition_id", new TableInfo.Column("ignition_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("division", new TableInfo.Column("division", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("ignition_trip_index", new TableInfo.Column("ignition_trip_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("collage_mode", new TableInfo.Column("collage_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("recorder_frame_rate_secondary", new TableInfo.Column("recorder_frame_rate_secondary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("dvr_resolution_id_primary", new TableInfo.Column("dvr_resolution_id_primary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("dvr_resolution_id_secondary", new TableInfo.Column("dvr_resolution_id_secondary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_longitude", new TableInfo.Column("first_location_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_latitude", new TableInfo.Column("first_location_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_speed", new TableInfo.Column("first_location_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_bearing", new TableInfo.Column("first_location_bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_altitude", new TableInfo.Column("first_location_altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_accuracy", new TableInfo.Column("first_location_accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_hasSpeed", new TableInfo.Column("first_location_hasSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_timestamp", new TableInfo.Column("first_location_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_longitude", new TableInfo.Column("last_location_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_latitude", new TableInfo.Column("last_location_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_speed", new TableInfo.Column("last_location_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_bearing", new TableInfo.Column("last_location_bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_altitude", new TableInfo.Column("last_location_altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_accuracy", new TableInfo.Column("last_location_accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_hasSpeed", new TableInfo.Column("last_location_hasSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_timestamp", new TableInfo.Column("last_location_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, and the comparison also covers foreign keys and indices, so a
        // foreign key or index created on this table some other way would fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrip = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrip = new TableInfo("trip", _columnsTrip, _foreignKeysTrip, _indicesTrip);
        final TableInfo _existingTrip = TableInfo.read(_db, "trip");
        if (! _infoTrip.equals(_existingTrip)) {
          // The message starts with the table name and the entity class in parentheses, for
          // example "trip(dalladex.lib.Trip).", followed by the expected and found descriptions
          // from TableInfo.toString.
          return new RoomOpenHelper.ValidationResult(false, "trip(dalladex.lib.Trip).\n"
                  + " Expected:\n" + _infoTrip + "\n"
                  + " Found:\n" + _existingTrip);
        }
        // recorded_files, 17 columns.
        final HashMap<String, TableInfo.Column> _columnsRecordedFiles = new HashMap<String, TableInfo.Column>(17);
        _columnsRecordedFiles.put("ready", new TableInfo.Column("ready", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1: file_id is the first column of the composite key, matching PRIMARY
        // KEY(`file_id`, `trip_id`).
        _columnsRecordedFiles.put("file_id", new TableInfo.Column("file_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("start_ts", new TableInfo.Column("start_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 places trip_id second in the key. Swapping the positions would describe a
        // different key and fail the comparison against the live table.
        _columnsRecordedFiles.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("end_ts", new TableInfo.Column("end_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("ins_file_path", new TableInfo.Column("ins_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("stream_file_path", new TableInfo.Column("stream_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("acc_file_path", new TableInfo.Column("acc_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("dvr", new TableInfo.Column("dvr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("storage_id", new TableInfo.Column("storage_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("internal_storage", new TableInfo.Column("internal_storage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("swap_u_v", new TableInfo.Column("swap_u_v", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("time_lapse", new TableInfo.Column("time_lapse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("resolutionId", new TableInfo.Column("resolutionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("stream_type", new TableInfo.Column("stream_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordedFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordedFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordedFiles = new TableInfo("recorded_files", _columnsRecordedFiles, _foreignKeysRecordedFiles, _indicesRecordedFiles);
        final TableInfo _existingRecordedFiles = TableInfo.read(_db, "recorded_files");
        if (! _infoRecordedFiles.equals(_existingRecordedFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "recorded_files(dalladex.lib.RecordedFileInfo).\n"
                  + " Expected:\n" + _infoRecordedFiles + "\n"
                  + " Found:\n" + _existingRecordedFiles);
        }
        final HashMap<String, TableInfo.Column> _columnsEventVideo = new HashMap<String, TableInfo.Column>(27);
        // row_id is the only key column; AUTOINCREMENT is absent here and in the DDL alike.
        _columnsEventVideo.put("row_id", new TableInfo.Column("row_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("acc_file_name", new TableInfo.Column("acc_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("trip_id", new TableInfo.Column("trip_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("stream_file_id", new TableInfo.Column("stream_file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("resolutionId", new TableInfo.Column("resolutionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("extra_inscription", new TableInfo.Column("extra_inscription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("metrics", new TableInfo.Column("metrics", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("time_zone_offset", new TableInfo.Column("time_zone_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("time_zone_id", new TableInfo.Column("time_zone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("next_attempt_timestamp", new TableInfo.Column("next_attempt_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("event_index", new TableInfo.Column("event_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("video_generated", new TableInfo.Column("video_generated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("video_delete_time", new TableInfo.Column("video_delete_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("media_category", new TableInfo.Column("media_category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("meta_data", new TableInfo.Column("meta_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("timelapse_capture_interval", new TableInfo.Column("timelapse_capture_interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("timelapse_display_interval", new TableInfo.Column("timelapse_display_interval", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("picture_in_picture_type", new TableInfo.Column("picture_in_picture_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("stream_file_id_secondary", new TableInfo.Column("stream_file_id_secondary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("frame_rate", new TableInfo.Column("frame_rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("generation_type", new TableInfo.Column("generation_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventVideo = new TableInfo("event_video", _columnsEventVideo, _foreignKeysEventVideo, _indicesEventVideo);
        final TableInfo _existingEventVideo = TableInfo.read(_db, "event_video");
        if (! _infoEventVideo.equals(_existingEventVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "event_video(dalladex.lib.EventVideo).\n"
                  + " Expected:\n" + _infoEventVideo + "\n"
                  + " Found:\n" + _existingEventVideo);
        }
        // lm_file_info, 40 columns, keyed by id.
        final HashMap<String, TableInfo.Column> _columnsLmFileInfo = new HashMap<String, TableInfo.Column>(40);
        _columnsLmFileInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("s3_file_name", new TableInfo.Column("s3_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("ready", new TableInfo.Column("ready", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("dropped", new TableInfo.Column("dropped", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("allow_only_direct_upload", new TableInfo.Column("allow_only_direct_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("region_id", new TableInfo.Column("region_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("trip_id", new TableInfo.Column("trip_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("media_category", new TableInfo.Column("media_category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("target_event_index", new TableInfo.Column("target_event_index", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("target_event_key", new TableInfo.Column("target_event_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("source_type", new TableInfo.Column("source_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("file_index", new TableInfo.Column("file_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_status", new TableInfo.Column("upload_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_status_reason", new TableInfo.Column("upload_status_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_status_message", new TableInfo.Column("upload_status_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_status_timestamp", new TableInfo.Column("upload_status_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("last_updated_upload_status_timestamp", new TableInfo.Column("last_updated_upload_status_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("uploaded_timestamp", new TableInfo.Column("uploaded_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("first_upload_attempt_timestamp", new TableInfo.Column("first_upload_attempt_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // attempt_count may be NULL, while upload_from_smartcam_attempt_count on the next entry is
        // NOT NULL; each flag has to match its own DDL column.
        _columnsLmFileInfo.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_from_smartcam_attempt_count", new TableInfo.Column("upload_from_smartcam_attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("network_type", new TableInfo.Column("network_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("signal_strength", new TableInfo.Column("signal_strength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("network_sub_type", new TableInfo.Column("network_sub_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // metadata is the NOT NULL TEXT column noted at creation, expected with no default.
        _columnsLmFileInfo.put("metadata", new TableInfo.Column("metadata", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("time_taken_for_upload", new TableInfo.Column("time_taken_for_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("total_data_uploaded_size", new TableInfo.Column("total_data_uploaded_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("total_time_taken_for_upload", new TableInfo.Column("total_time_taken_for_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("network_usage_tag", new TableInfo.Column("network_usage_tag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("notification_id", new TableInfo.Column("notification_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLmFileInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLmFileInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLmFileInfo = new TableInfo("lm_file_info", _columnsLmFileInfo, _foreignKeysLmFileInfo, _indicesLmFileInfo);
        final TableInfo _existingLmFileInfo = TableInfo.read(_db, "lm_file_info");
        if (! _infoLmFileInfo.equals(_existingLmFileInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "lm_file_info(dalladex.lib.LMFileInfo).\n"
                  + " Expected:\n" + _infoLmFileInfo + "\n"
                  + " Found:\n" + _existingLmFileInfo);
        }
        // events, 11 columns, keyed by the TEXT event_id.
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(11);
        _columnsEvents.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("trip_id", new TableInfo.Column("trip_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_index", new TableInfo.Column("event_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("is_public", new TableInfo.Column("is_public", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final TableInfo _existingEvents = TableInfo.read(_db, "events");
        if (! _infoEvents.equals(_existingEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "events(dalladex.lib.Event).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        // trip_att, 7 columns, three of them in the key.
        final HashMap<String, TableInfo.Column> _columnsTripAtt = new HashMap<String, TableInfo.Column>(7);
        _columnsTripAtt.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // count is key position 3, after trip_id (1) and name (2), which matches the PRIMARY KEY
        // clause order.
        _columnsTripAtt.put("count", new TableInfo.Column("count", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTripAtt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTripAtt = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTripAtt = new TableInfo("trip_att", _columnsTripAtt, _foreignKeysTripAtt, _indicesTripAtt);
        final TableInfo _existingTripAtt = TableInfo.read(_db, "trip_att");
        if (! _infoTripAtt.equals(_existingTripAtt)) {
          return new RoomOpenHelper.ValidationResult(false, "trip_att(dalladex.lib.TripAttribute).\n"
                  + " Expected:\n" + _infoTripAtt + "\n"
                  + " Found:\n" + _existingTripAtt);
        }
        // dvr_request, 48 columns.
        final HashMap<String, TableInfo.Column> _columnsDvrRequest = new HashMap<String, TableInfo.Column>(48);
        // id is key position 1. AUTOINCREMENT is not part of what TableInfo records, so this check
        // would not notice if that keyword changed in the DDL.
        _columnsDvrRequest.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("notification_id", new TableInfo.Column("notification_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("trip_id", new TableInfo.Column("trip_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("s3_file_name", new TableInfo.Column("s3_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("acc_file_name", new TableInfo.Column("acc_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("acc_file_path", new TableInfo.Column("acc_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("acc_s3_file_name", new TableInfo.Column("acc_s3_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("resolutionId", new TableInfo.Column("resolutionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("extra_inscription", new TableInfo.Column("extra_inscription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("metrics", new TableInfo.Column("metrics", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("time_zone_offset", new TableInfo.Column("time_zone_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("time_zone_id", new TableInfo.Column("time_zone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("internal_message", new TableInfo.Column("internal_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("cancelled_reason", new TableInfo.Column("cancelled_reason", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("last_uploaded_status", new TableInfo.Column("last_uploaded_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("acc_upload_status", new TableInfo.Column("acc_upload_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("last_acc_upload_status", new TableInfo.Column("last_acc_upload_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("meta_data", new TableInfo.Column("meta_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable here, while event_video's event_index is NOT NULL; each entry follows its own
        // table's DDL.
        _columnsDvrRequest.put("event_index", new TableInfo.Column("event_index", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("video_quality", new TableInfo.Column("video_quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("is_timelapse", new TableInfo.Column("is_timelapse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("timelapse_capture_interval", new TableInfo.Column("timelapse_capture_interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("timelapse_display_interval", new TableInfo.Column("timelapse_display_interval", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("video_type", new TableInfo.Column("video_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("picture_in_picture_type", new TableInfo.Column("picture_in_picture_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("request_type", new TableInfo.Column("request_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("secondary_file_name", new TableInfo.Column("secondary_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("secondary_s3_file_name", new TableInfo.Column("secondary_s3_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("primary_file_status", new TableInfo.Column("primary_file_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("secondary_file_status", new TableInfo.Column("secondary_file_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("secondary_file_resolutionId", new TableInfo.Column("secondary_file_resolutionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("secondary_file_bitrate", new TableInfo.Column("secondary_file_bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("secondary_file_video_quality", new TableInfo.Column("secondary_file_video_quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("live_streaming_max_duration", new TableInfo.Column("live_streaming_max_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("live_streaming_request_id", new TableInfo.Column("live_streaming_request_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("live_stream_name", new TableInfo.Column("live_stream_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("live_stream_aws_region", new TableInfo.Column("live_stream_aws_region", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("frame_rate_id", new TableInfo.Column("frame_rate_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("secondary_file_frame_rate_id", new TableInfo.Column("secondary_file_frame_rate_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDvrRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDvrRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDvrRequest = new TableInfo("dvr_request", _columnsDvrRequest, _foreignKeysDvrRequest, _indicesDvrRequest);
        final TableInfo _existingDvrRequest = TableInfo.read(_db, "dvr_request");
        if (! _infoDvrRequest.equals(_existingDvrRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "dvr_request(dalladex.lib.DVRRequest).\n"
                  + " Expected:\n" + _infoDvrRequest + "\n"
                  + " Found:\n" + _existingDvrRequest);
        }
        // tile_info, 11 columns, keyed by tile_id.
        final HashMap<String, TableInfo.Column> _columnsTileInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsTileInfo.put("tile_id", new TableInfo.Column("tile_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("lat_min", new TableInfo.Column("lat_min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("lon_min", new TableInfo.Column("lon_min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("lat_max", new TableInfo.Column("lat_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("lon_max", new TableInfo.Column("lon_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("overrides_file_path", new TableInfo.Column("overrides_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("download_timestamp", new TableInfo.Column("download_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("last_update_timestamp", new TableInfo.Column("last_update_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("next_update_timestamp", new TableInfo.Column("next_update_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTileInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTileInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTileInfo = new TableInfo("tile_info", _columnsTileInfo, _foreignKeysTileInfo, _indicesTileInfo);
        final TableInfo _existingTileInfo = TableInfo.read(_db, "tile_info");
        if (! _infoTileInfo.equals(_existingTileInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "tile_info(dalladex.lib.LMTileInfo).\n"
                  + " Expected:\n" + _infoTileInfo + "\n"
                  + " Found:\n" + _existingTileInfo);
        }
        // failed_http_request, 6 columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsFailedHttpRequest = new HashMap<String, TableInfo.Column>(6);
        _columnsFailedHttpRequest.put("request_id", new TableInfo.Column("request_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("last_attempt_timestamp", new TableInfo.Column("last_attempt_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("next_attempt_timestamp", new TableInfo.Column("next_attempt_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("last_attempt_response_code", new TableInfo.Column("last_attempt_response_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("drop_request", new TableInfo.Column("drop_request", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFailedHttpRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFailedHttpRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFailedHttpRequest = new TableInfo("failed_http_request", _columnsFailedHttpRequest, _foreignKeysFailedHttpRequest, _indicesFailedHttpRequest);
        final TableInfo _existingFailedHttpRequest = TableInfo.read(_db, "failed_http_request");
        if (! _infoFailedHttpRequest.equals(_existingFailedHttpRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "failed_http_request(dalladex.lib.FailedHTTPRequest).\n"
                  + " Expected:\n" + _infoFailedHttpRequest + "\n"
                  + " Found:\n" + _existingFailedHttpRequest);
        }
        // trip_metadata, 10 columns.
        final HashMap<String, TableInfo.Column> _columnsTripMetadata = new HashMap<String, TableInfo.Column>(10);
        // The TEXT key column is named id, matching PRIMARY KEY(`id`) in the DDL.
        _columnsTripMetadata.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("uploaded_device_id", new TableInfo.Column("uploaded_device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("should_upload", new TableInfo.Column("should_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("should_upload_post_upload_stats", new TableInfo.Column("should_upload_post_upload_stats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("should_do_continuous_update", new TableInfo.Column("should_do_continuous_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("events_attributes_deleted", new TableInfo.Column("events_attributes_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("upload_state", new TableInfo.Column("upload_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("next_update_time_stamp", new TableInfo.Column("next_update_time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("is_upload_stats_done", new TableInfo.Column("is_upload_stats_done", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTripMetadata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTripMetadata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTripMetadata = new TableInfo("trip_metadata", _columnsTripMetadata, _foreignKeysTripMetadata, _indicesTripMetadata);
        final TableInfo _existingTripMetadata = TableInfo.read(_db, "trip_metadata");
        if (! _infoTripMetadata.equals(_existingTripMetadata)) {
          return new RoomOpenHelper.ValidationResult(false, "trip_metadata(dalladex.lib.TripMetadata).\n"
                  + " Expected:\n" + _infoTripMetadata + "\n"
                  + " Found:\n" + _existingTripMetadata);
        }
        // synced_trips, with the key trip_id and a NOT NULL update_index.
        final HashMap<String, TableInfo.Column> _columnsSyncedTrips = new HashMap<String, TableInfo.Column>(2);
        _columnsSyncedTrips.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedTrips.put("update_index", new TableInfo.Column("update_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedTrips = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedTrips = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncedTrips = new TableInfo("synced_trips", _columnsSyncedTrips, _foreignKeysSyncedTrips, _indicesSyncedTrips);
        final TableInfo _existingSyncedTrips = TableInfo.read(_db, "synced_trips");
        if (! _infoSyncedTrips.equals(_existingSyncedTrips)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_trips(dalladex.lib.SyncedTrip).\n"
                  + " Expected:\n" + _infoSyncedTrips + "\n"
                  + " Found:\n" + _existingSyncedTrips);
        }
        // Single-column table. The one column is its key, so an extra column added to the live
        // table would be enough to fail the comparison.
        final HashMap<String, TableInfo.Column> _columnsSyncedEvents = new HashMap<String, TableInfo.Column>(1);
        _columnsSyncedEvents.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncedEvents = new TableInfo("synced_events", _columnsSyncedEvents, _foreignKeysSyncedEvents, _indicesSyncedEvents);
        final TableInfo _existingSyncedEvents = TableInfo.read(_db, "synced_events");
        if (! _infoSyncedEvents.equals(_existingSyncedEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_events(dalladex.lib.SyncedEvent).\n"
                  + " Expected:\n" + _infoSyncedEvents + "\n"
                  + " Found:\n" + _existingSyncedEvents);
        }
        // Same single-key shape, keyed by filename.
        final HashMap<String, TableInfo.Column> _columnsSyncedFiles = new HashMap<String, TableInfo.Column>(1);
        _columnsSyncedFiles.put("filename", new TableInfo.Column("filename", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncedFiles = new TableInfo("synced_files", _columnsSyncedFiles, _foreignKeysSyncedFiles, _indicesSyncedFiles);
        final TableInfo _existingSyncedFiles = TableInfo.read(_db, "synced_files");
        if (! _infoSyncedFiles.equals(_existingSyncedFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_files(dalladex.lib.SyncedFile).\n"
                  + " Expected:\n" + _infoSyncedFiles + "\n"
                  + " Found:\n" + _existingSyncedFiles);
        }
        // client_files, 2 columns.
        final HashMap<String, TableInfo.Column> _columnsClientFiles = new HashMap<String, TableInfo.Column>(2);
        // An INTEGER key without AUTOINCREMENT, expected at position 1.
        _columnsClientFiles.put("file_id", new TableInfo.Column("file_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientFiles.put("upload_status_timestamp", new TableInfo.Column("upload_status_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientFiles = new TableInfo("client_files", _columnsClientFiles, _foreignKeysClientFiles, _indicesClientFiles);
        final TableInfo _existingClientFiles = TableInfo.read(_db, "client_files");
        if (! _infoClientFiles.equals(_existingClientFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "client_files(dalladex.lib.ClientFile).\n"
                  + " Expected:\n" + _infoClientFiles + "\n"
                  + " Found:\n" + _existingClientFiles);
        }
        // wifi_access_points, 5 columns; password is the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsWifiAccessPoints = new HashMap<String, TableInfo.Column>(5);
        _columnsWifiAccessPoints.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAccessPoints.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAccessPoints.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAccessPoints.put("net_id", new TableInfo.Column("net_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAccessPoints.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWifiAccessPoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWifiAccessPoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWifiAccessPoints = new TableInfo("wifi_access_points", _columnsWifiAccessPoints, _foreignKeysWifiAccessPoints, _indicesWifiAccessPoints);
        final TableInfo _existingWifiAccessPoints = TableInfo.read(_db, "wifi_access_points");
        if (! _infoWifiAccessPoints.equals(_existingWifiAccessPoints)) {
          return new RoomOpenHelper.ValidationResult(false, "wifi_access_points(dalladex.lib.WIFIAccessPoint).\n"
                  + " Expected:\n" + _infoWifiAccessPoints + "\n"
                  + " Found:\n" + _existingWifiAccessPoints);
        }
        // route_file_info, 6 columns, two of them in the key.
        final HashMap<String, TableInfo.Column> _columnsRouteFileInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsRouteFileInfo.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // name is outside the key (position 0) even though it is NOT NULL.
        _columnsRouteFileInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // file_index is key position 2, after trip_id, matching PRIMARY KEY(`trip_id`,
        // `file_index`).
        _columnsRouteFileInfo.put("file_index", new TableInfo.Column("file_index", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteFileInfo.put("s3_file_name", new TableInfo.Column("s3_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteFileInfo.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteFileInfo.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRouteFileInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRouteFileInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRouteFileInfo = new TableInfo("route_file_info", _columnsRouteFileInfo, _foreignKeysRouteFileInfo, _indicesRouteFileInfo);
        final TableInfo _existingRouteFileInfo = TableInfo.read(_db, "route_file_info");
        if (! _infoRouteFileInfo.equals(_existingRouteFileInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "route_file_info(dalladex.lib.RouteFileInfo).\n"
                  + " Expected:\n" + _infoRouteFileInfo + "\n"
                  + " Found:\n" + _existingRouteFileInfo);
        }
        // language_pack, 4 columns, keyed by language_code.
        final HashMap<String, TableInfo.Column> _columnsLanguagePack = new HashMap<String, TableInfo.Column>(4);
        _columnsLanguagePack.put("language_code", new TableInfo.Column("language_code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguagePack.put("audio_files_modified_timestamp", new TableInfo.Column("audio_files_modified_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguagePack.put("audio_files_requested_timestamp", new TableInfo.Column("audio_files_requested_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguagePack.put("audio_files_downloaded", new TableInfo.Column("audio_files_downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLanguagePack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLanguagePack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLanguagePack = new TableInfo("language_pack", _columnsLanguagePack, _foreignKeysLanguagePack, _indicesLanguagePack);
        final TableInfo _existingLanguagePack = TableInfo.read(_db, "language_pack");
        if (! _infoLanguagePack.equals(_existingLanguagePack)) {
          return new RoomOpenHelper.ValidationResult(false, "language_pack(dalladex.lib.LanguagePack).\n"
                  + " Expected:\n" + _infoLanguagePack + "\n"
                  + " Found:\n" + _existingLanguagePack);
        }
        // custom_audio_alert, 6 columns.
        final HashMap<String, TableInfo.Column> _columnsCustomAudioAlert = new HashMap<String, TableInfo.Column>(6);
        // Inline AUTOINCREMENT key, expected at position 1 like dvr_request.id.
        _columnsCustomAudioAlert.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("file_id", new TableInfo.Column("file_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("language_code", new TableInfo.Column("language_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("cloud_file_name", new TableInfo.Column("cloud_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("local_file_path", new TableInfo.Column("local_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomAudioAlert = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomAudioAlert = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomAudioAlert = new TableInfo("custom_audio_alert", _columnsCustomAudioAlert, _foreignKeysCustomAudioAlert, _indicesCustomAudioAlert);
        final TableInfo _existingCustomAudioAlert = TableInfo.read(_db, "custom_audio_alert");
        if (! _infoCustomAudioAlert.equals(_existingCustomAudioAlert)) {
          return new RoomOpenHelper.ValidationResult(false, "custom_audio_alert(dalladex.lib.CustomAudioAlert).\n"
                  + " Expected:\n" + _infoCustomAudioAlert + "\n"
                  + " Found:\n" + _existingCustomAudioAlert);
        }
        // snapshots, 16 columns.
        final HashMap<String, TableInfo.Column> _columnsSnapshots = new HashMap<String, TableInfo.Column>(16);
        _columnsSnapshots.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("event_type", new TableInfo.Column("event_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("sequence_id", new TableInfo.Column("sequence_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("trip_id", new TableInfo.Column("trip_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("ignition_status", new TableInfo.Column("ignition_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // distance is the one nullable REAL column here; the location_* REAL columns are all NOT
        // NULL.
        _columnsSnapshots.put("distance", new TableInfo.Column("distance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("location_longitude", new TableInfo.Column("location_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("location_latitude", new TableInfo.Column("location_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("location_speed", new TableInfo.Column("location_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("location_bearing", new TableInfo.Column("location_bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("location_altitude", new TableInfo.Column("location_altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("location_accuracy", new TableInfo.Column("location_accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("location_hasSpeed", new TableInfo.Column("location_hasSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshots.put("location_timestamp", new TableInfo.Column("location_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshots = new TableInfo("snapshots", _columnsSnapshots, _foreignKeysSnapshots, _indicesSnapshots);
        final TableInfo _existingSnapshots = TableInfo.read(_db, "snapshots");
        if (! _infoSnapshots.equals(_existingSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshots(dalladex.lib.Snapshot).\n"
                  + " Expected:\n" + _infoSnapshots + "\n"
                  + " Found:\n" + _existingSnapshots);
        }
        // driver_language_code, 5 columns, keyed by fleet_id then driver_id.
        final HashMap<String, TableInfo.Column> _columnsDriverLanguageCode = new HashMap<String, TableInfo.Column>(5);
        _columnsDriverLanguageCode.put("fleet_id", new TableInfo.Column("fleet_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLanguageCode.put("driver_id", new TableInfo.Column("driver_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLanguageCode.put("language_code", new TableInfo.Column("language_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLanguageCode.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLanguageCode.put("driver_language_updated_timestamp", new TableInfo.Column("driver_language_updated_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDriverLanguageCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDriverLanguageCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDriverLanguageCode = new TableInfo("driver_language_code", _columnsDriverLanguageCode, _foreignKeysDriverLanguageCode, _indicesDriverLanguageCode);
        final TableInfo _existingDriverLanguageCode = TableInfo.read(_db, "driver_language_code");
        if (! _infoDriverLanguageCode.equals(_existingDriverLanguageCode)) {
          return new RoomOpenHelper.ValidationResult(false, "driver_language_code(dalladex.lib.DriverLanguageCode).\n"
                  + " Expected:\n" + _infoDriverLanguageCode + "\n"
                  + " Found:\n" + _existingDriverLanguageCode);
        }
        // enginePerformanceStats, 10 columns; its entries carry the DEFAULT text from the DDL.
        final HashMap<String, TableInfo.Column> _columnsEnginePerformanceStats = new HashMap<String, TableInfo.Column>(10);
        _columnsEnginePerformanceStats.put("tripId", new TableInfo.Column("tripId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnginePerformanceStats.put("engineName", new TableInfo.Column("engineName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // "0.0" pairs with DEFAULT 0.0 in the DDL; a bare 0 there would not equal this string.
        _columnsEnginePerformanceStats.put("averageProcessingTime", new TableInfo.Column("averageProcessingTime", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEnginePerformanceStats.put("maxProcessingTime", new TableInfo.Column("maxProcessingTime", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        // "2147483647" is written out in full to match DEFAULT 2147483647, the value of
        // Integer.MAX_VALUE.
        _columnsEnginePerformanceStats.put("minProcessingTime", new TableInfo.Column("minProcessingTime", "INTEGER", true, 0, "2147483647", TableInfo.CREATED_FROM_ENTITY));
        _columnsEnginePerformanceStats.put("zeroMeanVarOfProcessingTime", new TableInfo.Column("zeroMeanVarOfProcessingTime", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEnginePerformanceStats.put("varOfProcessingTime", new TableInfo.Column("varOfProcessingTime", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEnginePerformanceStats.put("framesProcessed", new TableInfo.Column("framesProcessed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsEnginePerformanceStats.put("framesRequired", new TableInfo.Column("framesRequired", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // NOT NULL with a null default, so inserts must give timeHistogram a value.
        _columnsEnginePerformanceStats.put("timeHistogram", new TableInfo.Column("timeHistogram", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnginePerformanceStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnginePerformanceStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEnginePerformanceStats = new TableInfo("enginePerformanceStats", _columnsEnginePerformanceStats, _foreignKeysEnginePerformanceStats, _indicesEnginePerformanceStats);
        final TableInfo _existingEnginePerformanceStats = TableInfo.read(_db, "enginePerformanceStats");
        if (! _infoEnginePerformanceStats.equals(_existingEnginePerformanceStats)) {
          return new RoomOpenHelper.ValidationResult(false, "enginePerformanceStats(dalladex.lib.EnginePerformanceStats).\n"
                  + " Expected:\n" + _infoEnginePerformanceStats + "\n"
                  + " Found:\n" + _existingEnginePerformanceStats);
        }
        // eventSummaryStats, 34 columns: the key, one NOT NULL counter and 32 nullable paired
        // columns.
        final HashMap<String, TableInfo.Column> _columnsEventSummaryStats = new HashMap<String, TableInfo.Column>(34);
        _columnsEventSummaryStats.put("tripId", new TableInfo.Column("tripId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("customEventsCount", new TableInfo.Column("customEventsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("speedSignViolation_monitoringDuration", new TableInfo.Column("speedSignViolation_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("speedSignViolation_eventCount", new TableInfo.Column("speedSignViolation_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("stopSignViolation_monitoringDuration", new TableInfo.Column("stopSignViolation_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("stopSignViolation_eventCount", new TableInfo.Column("stopSignViolation_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("upperSpeedLimitViolation_monitoringDuration", new TableInfo.Column("upperSpeedLimitViolation_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("upperSpeedLimitViolation_eventCount", new TableInfo.Column("upperSpeedLimitViolation_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("laneDrift_monitoringDuration", new TableInfo.Column("laneDrift_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("laneDrift_eventCount", new TableInfo.Column("laneDrift_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("laneDeparture_monitoringDuration", new TableInfo.Column("laneDeparture_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("laneDeparture_eventCount", new TableInfo.Column("laneDeparture_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("tailGating_monitoringDuration", new TableInfo.Column("tailGating_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("tailGating_eventCount", new TableInfo.Column("tailGating_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("cornering_monitoringDuration", new TableInfo.Column("cornering_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("cornering_eventCount", new TableInfo.Column("cornering_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("hardBraking_monitoringDuration", new TableInfo.Column("hardBraking_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("hardBraking_eventCount", new TableInfo.Column("hardBraking_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("harshAcceleration_monitoringDuration", new TableInfo.Column("harshAcceleration_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("harshAcceleration_eventCount", new TableInfo.Column("harshAcceleration_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("distraction_monitoringDuration", new TableInfo.Column("distraction_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("distraction_eventCount", new TableInfo.Column("distraction_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("drowsiness_monitoringDuration", new TableInfo.Column("drowsiness_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("drowsiness_eventCount", new TableInfo.Column("drowsiness_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("cellphoneDistraction_monitoringDuration", new TableInfo.Column("cellphoneDistraction_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("cellphoneDistraction_eventCount", new TableInfo.Column("cellphoneDistraction_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("smokingDistraction_monitoringDuration", new TableInfo.Column("smokingDistraction_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("smokingDistraction_eventCount", new TableInfo.Column("smokingDistraction_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("drinkingDistraction_monitoringDuration", new TableInfo.Column("drinkingDistraction_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("drinkingDistraction_eventCount", new TableInfo.Column("drinkingDistraction_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("forwardCollisionWarning_monitoringDuration", new TableInfo.Column("forwardCollisionWarning_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("forwardCollisionWarning_eventCount", new TableInfo.Column("forwardCollisionWarning_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("anomalies_monitoringDuration", new TableInfo.Column("anomalies_monitoringDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSummaryStats.put("anomalies_eventCount", new TableInfo.Column("anomalies_eventCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventSummaryStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventSummaryStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventSummaryStats = new TableInfo("eventSummaryStats", _columnsEventSummaryStats, _foreignKeysEventSummaryStats, _indicesEventSummaryStats);
        final TableInfo _existingEventSummaryStats = TableInfo.read(_db, "eventSummaryStats");
        if (! _infoEventSummaryStats.equals(_existingEventSummaryStats)) {
          return new RoomOpenHelper.ValidationResult(false, "eventSummaryStats(dalladex.lib.EventSummaryStats).\n"
                  + " Expected:\n" + _infoEventSummaryStats + "\n"
                  + " Found:\n" + _existingEventSummaryStats);
        }
        // dvrStats, 13 columns; every INTEGER column except the key carries a "0" default.
        final HashMap<String, TableInfo.Column> _columnsDvrStats = new HashMap<String, TableInfo.Column>(13);
        _columnsDvrStats.put("tripId", new TableInfo.Column("tripId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("noOfRoadFramesPreviewed", new TableInfo.Column("noOfRoadFramesPreviewed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("noOfDriverFramesPreviewed", new TableInfo.Column("noOfDriverFramesPreviewed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("totalNoOfFramesRecorded", new TableInfo.Column("totalNoOfFramesRecorded", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("primaryFramesRecorded", new TableInfo.Column("primaryFramesRecorded", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // TEXT, nullable, with no default, unlike primaryFramesRecorded just above; the two
        // columns are described differently on purpose to match the DDL.
        _columnsDvrStats.put("secondaryFramesRecorded", new TableInfo.Column("secondaryFramesRecorded", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("noOfRoadFramesSkippedByFpsCap", new TableInfo.Column("noOfRoadFramesSkippedByFpsCap", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("noOfDriverFramesSkippedByFpsCap", new TableInfo.Column("noOfDriverFramesSkippedByFpsCap", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("totalDataSize", new TableInfo.Column("totalDataSize", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("primaryVideoDataSize", new TableInfo.Column("primaryVideoDataSize", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("secondaryVideoDataSize", new TableInfo.Column("secondaryVideoDataSize", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("totalFramesAboveAcceptableFramerateForPrimaryVideo", new TableInfo.Column("totalFramesAboveAcceptableFramerateForPrimaryVideo", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrStats.put("totalFramesAboveAcceptableFramerateForSecondaryVideo", new TableInfo.Column("totalFramesAboveAcceptableFramerateForSecondaryVideo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDvrStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDvrStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDvrStats = new TableInfo("dvrStats", _columnsDvrStats, _foreignKeysDvrStats, _indicesDvrStats);
        final TableInfo _existingDvrStats = TableInfo.read(_db, "dvrStats");
        if (! _infoDvrStats.equals(_existingDvrStats)) {
          return new RoomOpenHelper.ValidationResult(false, "dvrStats(dalladex.lib.DvrStats).\n"
                  + " Expected:\n" + _infoDvrStats + "\n"
                  + " Found:\n" + _existingDvrStats);
        }
        // push_notification, 12 columns, keyed by notification_id.
        final HashMap<String, TableInfo.Column> _columnsPushNotification = new HashMap<String, TableInfo.Column>(12);
        _columnsPushNotification.put("notification_id", new TableInfo.Column("notification_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Bare name class, while the DDL quotes it as `class`; the comparison works on unquoted
        // names.
        _columnsPushNotification.put("class", new TableInfo.Column("class", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("object", new TableInfo.Column("object", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("request_action", new TableInfo.Column("request_action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("request_data", new TableInfo.Column("request_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("reply_data", new TableInfo.Column("reply_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("reply_retry_count", new TableInfo.Column("reply_retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("last_updated_status", new TableInfo.Column("last_updated_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushNotification.put("num_of_attempts", new TableInfo.Column("num_of_attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushNotification = new TableInfo("push_notification", _columnsPushNotification, _foreignKeysPushNotification, _indicesPushNotification);
        final TableInfo _existingPushNotification = TableInfo.read(_db, "push_notification");
        if (! _infoPushNotification.equals(_existingPushNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "push_notification(dalladex.lib.PushNotification).\n"
                  + " Expected:\n" + _infoPushNotification + "\n"
                  + " Found:\n" + _existingPushNotification);
        }
        // Every table matched, so RoomOpenHelper goes on to finish the open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "058cff575fec96def9e54ce4061e6b94", "b8d8860b39fe180414aa661cdb67a472");
    // The platform configuration carries the file name and the callback above. With a null name,
    // SupportSQLiteOpenHelper opens an in-memory database, so nothing is written to disk.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Whatever factory the builder configured creates the helper, and the schema callback fires
    // only when that helper first opens a database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Called once by RoomDatabase during construction. The tracker watches only the tables named
   * here, so observers can only register for these names.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // The map is empty because none of these tables has FTS shadow tables that would need mapping
    // back to a parent table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema declares no database views, so no view has to be resolved into its
    // underlying tables.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The same twenty-four tables, in the same order as createAllTables. A table left out here
    // would still work for reads and writes, but changes to it would not reach observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "trip","recorded_files","event_video","lm_file_info","events","trip_att","dvr_request","tile_info","failed_http_request","trip_metadata","synced_trips","synced_events","synced_files","client_files","wifi_access_points","route_file_info","language_pack","custom_audio_alert","snapshots","driver_language_code","enginePerformanceStats","eventSummaryStats","dvrStats","push_notification");
  }

  /**
   * Deletes every row from every entity table but keeps the schema, then shrinks the file. It
   * blocks for the whole operation, which is why it refuses the main thread.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Opening a writable connection may itself run create or migration through the delegate above
    // before any DELETE runs.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's transaction methods rather than the connection's, which also keep the
      // invalidation tracker in step, so observers learn about the cleared tables.
      super.beginTransaction();
      // None of the tables declares foreign keys, so the DELETE order carries no constraint; it
      // simply follows the creation order.
      _db.execSQL("DELETE FROM `trip`");
      _db.execSQL("DELETE FROM `recorded_files`");
      _db.execSQL("DELETE FROM `event_video`");
      _db.execSQL("DELETE FROM `lm_file_info`");
      _db.execSQL("DELETE FROM `events`");
      _db.execSQL("DELETE FROM `trip_att`");
      _db.execSQL("DELETE FROM `dvr_request`");
      _db.execSQL("DELETE FROM `tile_info`");
      _db.execSQL("DELETE FROM `failed_http_request`");
      _db.execSQL("DELETE FROM `trip_metadata`");
      _db.execSQL("DELETE FROM `synced_trips`");
      _db.execSQL("DELETE FROM `synced_events`");
      _db.execSQL("DELETE FROM `synced_files`");
      _db.execSQL("DELETE FROM `client_files`");
      _db.execSQL("DELETE FROM `wifi_access_points`");
      _db.execSQL("DELETE FROM `route_file_info`");
      _db.execSQL("DELETE FROM `language_pack`");
      _db.execSQL("DELETE FROM `custom_audio_alert`");
      _db.execSQL("DELETE FROM `snapshots`");
      _db.execSQL("DELETE FROM `driver_language_code`");
      _db.execSQL("DELETE FROM `enginePerformanceStats`");
      _db.execSQL("DELETE FROM `eventSummaryStats`");
      _db.execSQL("DELETE FROM `dvrStats`");
      _db.execSQL("DELETE FROM `push_notification`");
      // Reached only when every DELETE succeeded. If one throws, endTransaction rolls the whole
      // clear back and no table is left half emptied.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, so the checkpoint and VACUUM below also run
      // after a rollback.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already held an outer transaction,
      // endTransaction only closes the nested one, inTransaction stays true, and the VACUUM is
      // skipped.
      if (!_db.inTransaction()) {
        // DELETE leaves freed pages inside the file; VACUUM rebuilds it so the space goes back to
        // the file system.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lazy getter using double-checked locking. The first null test reads the volatile field without
   * locking. The second test, inside the lock, stops two threads that both saw null from building
   * two instances. Each database object hands out one DallaDexDao_Impl for its whole life. Every DAO
   * getter locks on this same object, so first-time builds are serialized with each other and with
   * any other code that synchronizes on the database.
   */
  @Override
  public DallaDexDao dao() {
    if (generalDaoInstance != null) {
      return generalDaoInstance;
    } else {
      synchronized(this) {
        if(generalDaoInstance == null) {
          // The DAO receives this database object, so it works through the same open helper and
          // transaction methods as the rest of this class.
          generalDaoInstance = new DallaDexDao_Impl(this);
        }
        // Returns the field read inside the lock, which is either the object just built or one
        // that another thread built while this thread waited.
        return generalDaoInstance;
      }
    }
  }

  /**
   * Hands out one DataUploadDaoImpl, built on first call, with the same locking as dao().
   */
  @Override
  public DataUploadDao dataUploadServiceDao() {
    if (dataUploadServiceDao != null) {
      return dataUploadServiceDao;
    } else {
      synchronized(this) {
        if(dataUploadServiceDao == null) {
          dataUploadServiceDao = new DataUploadDaoImpl(this);
        }
        return dataUploadServiceDao;
      }
    }
  }

  /**
   * Hands out one DbCleanUpDaoImpl, built on the first call with the same double-checked locking
   * as dao(). Because it locks on this database, its first-time build waits for any other getter
   * currently building its own DAO.
   */
  @Override
  public DbCleanUpDao dbCleanUpDao() {
    if (dbCleanUpDaoInstance != null) {
      return dbCleanUpDaoInstance;
    } else {
      synchronized(this) {
        if(dbCleanUpDaoInstance == null) {
          dbCleanUpDaoInstance = new DbCleanUpDaoImpl(this);
        }
        return dbCleanUpDaoInstance;
      }
    }
  }

  /**
   * Hands out one FileDaoImpl, built on the first call and cached in fileDaoInstance under the
   * same locking as dao(); every later call returns that same object without locking.
   */
  @Override
  public FileDao fileDAO() {
    if (fileDaoInstance != null) {
      return fileDaoInstance;
    } else {
      synchronized(this) {
        if(fileDaoInstance == null) {
          fileDaoInstance = new FileDaoImpl(this);
        }
        return fileDaoInstance;
      }
    }
  }

  /**
   * Hands out one SnapshotDaoImpl, typed as SnapshotDao, built on first call, with the same
   * locking as dao().
   */
  @Override
  public SnapshotDao getSnapshotDao() {
    if (snapshotDaoInstance != null) {
      return snapshotDaoInstance;
    } else {
      synchronized(this) {
        if(snapshotDaoInstance == null) {
          snapshotDaoInstance = new SnapshotDaoImpl(this);
        }
        return snapshotDaoInstance;
      }
    }
  }

  /**
   * Hands out one LanguagePackDaoImpl, built on the first call under the same locking as dao(),
   * and returns it without locking on every later call.
   */
  @Override
  public LanguagePackDao languagePackDao() {
    if (languagePackDaoInstance != null) {
      return languagePackDaoInstance;
    } else {
      synchronized(this) {
        if(languagePackDaoInstance == null) {
          languagePackDaoInstance = new LanguagePackDaoImpl(this);
        }
        return languagePackDaoInstance;
      }
    }
  }

  /**
   * Hands out one RecordedFileStore as the RecordedFileDao, under the same locking as dao().
   * Inside the method the bare name recordedFileAccessObject always means the field, never a
   * recursive call, because a call would need parentheses.
   */
  @Override
  public RecordedFileDao recordedFileAccessObject() {
    if (recordedFileAccessObject != null) {
      return recordedFileAccessObject;
    } else {
      synchronized(this) {
        if(recordedFileAccessObject == null) {
          recordedFileAccessObject = new RecordedFileStore(this);
        }
        return recordedFileAccessObject;
      }
    }
  }

  /**
   * Hands out one RouteFileDaoImpl, built on the first call and cached in routeFileDaoInstance
   * with the same locking as dao().
   */
  @Override
  public RouteFileDao routeFileDAO() {
    if (routeFileDaoInstance != null) {
      return routeFileDaoInstance;
    } else {
      synchronized(this) {
        if(routeFileDaoInstance == null) {
          routeFileDaoInstance = new RouteFileDaoImpl(this);
        }
        return routeFileDaoInstance;
      }
    }
  }

  /**
   * Hands out one SyncedDao typed as BaseDao, under the same locking as dao(). As with
   * recordedFileAccessObject, the field shares the method's name, so every bare syncDao in the
   * body is the field.
   */
  @Override
  public BaseDao syncDao() {
    if (syncDao != null) {
      return syncDao;
    } else {
      synchronized(this) {
        if(syncDao == null) {
          syncDao = new SyncedDao(this);
        }
        return syncDao;
      }
    }
  }

  /**
   * Hands out one TripDaoImpl, built on the first call and cached in tripDaoInstance, under the
   * same locking as dao().
   */
  @Override
  public TripDao tripDAO() {
    if (tripDaoInstance != null) {
      return tripDaoInstance;
    } else {
      synchronized(this) {
        if(tripDaoInstance == null) {
          tripDaoInstance = new TripDaoImpl(this);
        }
        return tripDaoInstance;
      }
    }
  }

  /**
   * Hands out one AudioAlertDaoImpl as the RecordingDao, built on the first call and cached in
   * audioAlertDaoInstance, under the same locking as dao().
   */
  @Override
  public RecordingDao audioAlertDao() {
    if (audioAlertDaoInstance != null) {
      return audioAlertDaoInstance;
    } else {
      synchronized(this) {
        if(audioAlertDaoInstance == null) {
          audioAlertDaoInstance = new AudioAlertDaoImpl(this);
        }
        return audioAlertDaoInstance;
      }
    }
  }
}
