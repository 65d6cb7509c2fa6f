/*
 * Defines the app's Room database: the entity tables it holds, one process-wide instance opened
 * from a file under the app directory, and the SQL migrations that carry an on-disk schema from
 * older stored versions up to DB_VERSION. getInstance builds that instance once and registers the
 * migrations with the builder; Room chains them by start and end version when the file is first
 * used. Static helpers such as getTripDAO and getDao all go through getInstance, so whichever call
 * comes first fixes the Context used for the path and for the context-bound migrations. Each
 * Migration runs raw SQL on a SupportSQLiteDatabase, and table rebuilds follow a rename, create,
 * copy, drop order. Several migrations also walk a Cursor to rewrite values one row at a time.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;


@Keep
@Database(entities = {Trip.class, RecordedFileInfo.class, EventVideo.class,
        LMFileInfo.class, Event.class,
        TripAttribute.class, DVRRequest.class,
        LMTileInfo.class, FailedHTTPRequest.class, TripMetadata.class,
        SyncedTrip.class, SyncedEvent.class, SyncedFile.class, ClientFile.class, WIFIAccessPoint.class, RouteFileInfo.class,
        LanguagePack.class, CustomAudioAlert.class, Snapshot.class, DriverLanguageCode.class,
        EnginePerformanceStats.class, EventSummaryStats.class, DvrStats.class,
        PushNotification.class}, version = AppDatabase.DB_VERSION)
@TypeConverters(LongListConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    // Schema version written into the file and compared with the stored one on open. A chain of
    // registered migrations must reach this number from each stored version that will be upgraded.
    // The builder configures no destructive fallback, so a missing step makes Room throw instead
    // of recreating the tables.
    public static final int DB_VERSION = 123;
    // File name appended to DeviceUtils.getAppDir(context) in getInstance. It is read only while
    // the single instance is being built, so assigning a new value afterwards leaves the open
    // database where it already is.
    public static String DB_NAME = "dalladex_db";

    // Shared database instance. Being volatile, a fully built instance is visible to threads that
    // read it outside the lock in getInstance.
    private static volatile AppDatabase sInstance;

    // Returns the process-wide database and builds it on the first call with double-checked
    // locking. The unlocked null test keeps later calls cheap. The second test inside the lock
    // stops two threads that both saw null from building two instances. The Context of the first
    // call decides the file location and is captured by the context-bound migrations; contexts
    // passed later are ignored. build() does not open the file, so the migrations run when the
    // database is first used, not here.
    public static AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                if (sInstance == null) {
                    // Room keys each Migration by its start and end version. When it opens the
                    // file, it walks from the stored version toward DB_VERSION, and at each step
                    // it picks the registered migration that reaches furthest without passing the
                    // target. Example: a file at version 26 runs 26→27, 27→40, 40→41, 41→42,
                    // 42→43, then the 43→50 step from getMigration43To50, then 50→60, and then the
                    // remaining registered steps up to 123. Registration order here does not
                    // matter, and registering a second migration with the same start and end
                    // replaces the first.
                    sInstance = Room
                            .databaseBuilder(context, AppDatabase.class, DeviceUtils.getAppDir(context) + File.separator + DB_NAME)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .addMigrations(MIGRATION_4_5)
                            .addMigrations(MIGRATION_5_6)
                            .addMigrations(getMigration67(context))
                            .addMigrations(MIGRATION_7_8)
                            .addMigrations(MIGRATION_8_9)
                            .addMigrations(MIGRATION_9_10)
                            .addMigrations(MIGRATION_10_11)
                            .addMigrations(MIGRATION_11_12)
                            .addMigrations(MIGRATION_12_14)
                            .addMigrations(MIGRATION_14_15)
                            .addMigrations(MIGRATION_15_16)
                            .addMigrations(MIGRATION_16_17)
                            .addMigrations(MIGRATION_17_18)
                            .addMigrations(MIGRATION_18_19)
                            .addMigrations(MIGRATION_19_20)
                            .addMigrations(MIGRATION_20_21)
                            .addMigrations(MIGRATION_21_22)
                            .addMigrations(MIGRATION_22_23)
                            .addMigrations(MIGRATION_23_24)
                            .addMigrations(MIGRATION_24_25)
                            .addMigrations(MIGRATION_25_26)
                            .addMigrations(MIGRATION_26_27)
                            .addMigrations(getMigration27To40(context))
                            .addMigrations(getMigration40To41(context))
                            .addMigrations(MIGRATION_41_42)
                            .addMigrations(MIGRATION_42_43)
                            .addMigrations(getMigration43To50(context))
                            .addMigrations(MIGRATION_44_50)
                            .addMigrations(MIGRATION_45_50)
                            .addMigrations(MIGRATION_25_44)
                            .addMigrations(MIGRATION_50_60)
                            .addMigrations(MIGRATION_60_61)
                            .addMigrations(MIGRATION_61_62)
                            .addMigrations(MIGRATION_62_63)
                            .addMigrations(MIGRATION_63_64)
                            .addMigrations(MIGRATION_45_64)
                            .addMigrations(MIGRATION_64_70)
                            .addMigrations(MIGRATION_70_71)
                            .addMigrations(MIGRATION_71_72)
                            .addMigrations(MIGRATION_72_73)
                            .addMigrations(MIGRATION_73_74)
                            .addMigrations(MIGRATION_74_80)
                            .addMigrations(MIGRATION_80_81)
                            .addMigrations(MIGRATION_81_82)
                            .addMigrations(MIGRATION_82_83)
                            .addMigrations(MIGRATION_83_84)
                            .addMigrations(MIGRATION_84_85)
                            .addMigrations(MIGRATION_85_86)
                            .addMigrations(MIGRATION_86_87)
                            .addMigrations(MIGRATION_87_88)
                            .addMigrations(MIGRATION_88_95)
                            .addMigrations(MIGRATION_95_96)
                            .addMigrations(MIGRATION_96_98)
                            .addMigrations(MIGRATION_97_98)
                            .addMigrations(MIGRATION_98_99)
                            .addMigrations(MIGRATION_99_100)
                            .addMigrations(MIGRATION_100_105)
                            .addMigrations(MIGRATION_105_106)
                            .addMigrations(MIGRATION_106_115)
                            .addMigrations(MIGRATION_115_116)
                            .addMigrations(MIGRATION_116_117)
                            .addMigrations(MIGRATION_117_118)
                            .addMigrations(MIGRATION_118_119)
                            .addMigrations(MIGRATION_119_120)
                            .addMigrations(MIGRATION_120_121)
                            .addMigrations(MIGRATION_121_122)
                            .addMigrations(MIGRATION_122_123)
                            .build();

                }
            }
        }
        // After the first build, every call returns this same object, whatever Context it is
        // given.
        return sInstance;
    }

    // Takes a version-25 file straight to version 44 in one pass. It adds the trip columns later
    // versions expect, converts trip times from ISO text to numbers, and splits upload bookkeeping
    // out of trip into trip_metadata. It then rebuilds lm_file_info and events around new primary
    // keys and creates the synced_* tables. Steps are ordered so that each rebuild reads its
    // renamed table before that table is dropped.
    public static final Migration MIGRATION_25_44 = new Migration(25, 44) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite only accepts ADD COLUMN for a NOT NULL column when a non-null default is
            // given. That default is what every existing trip row receives: 0 for the counters and
            // empty text for the device ids.
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `update_index` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `device_id` TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE `trip` ADD COLUMN `client_device_id` TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE `trip` ADD COLUMN `event_count` INTEGER NOT NULL DEFAULT 0");
            // Unlike the columns above, finished and source_count default to 1, so every
            // pre-existing trip gets 1 in both. time_lapse and collage_mode get 0.
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `finished` INTEGER NOT NULL DEFAULT 1",
                    "ALTER TABLE `trip` ADD COLUMN `source_count` INTEGER NOT NULL DEFAULT 1",
                    "ALTER TABLE `trip` ADD COLUMN `collage_mode` INTEGER NOT NULL DEFAULT 0");

            // Every existing trip gets recorder_frame_rate 10. The rebuilt table at 160 keeps the
            // column but gives it no default, so rows inserted later must supply a value.
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `recorder_frame_rate` INTEGER NOT NULL DEFAULT 10");
            // Walks every trip row through a throwaway cursor. That cursor is closed before the
            // conversion cursor below opens on the same table.
            emptyQuery(database,"trip");

            // To update the old trips start time and stop time to epoch time
            Cursor cursor = database.query("SELECT * FROM trip");
            // Rows are rewritten by trip_id while the cursor over the same table is still open.
            // The values used come from the cursor, not from a fresh read of the table.
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        // trip_start_time still holds the text columns added at 11→12.
                        // DateUtils.parseIsoTime turns that text into the value placed directly
                        // into the UPDATE, and a NULL leaves the row untouched. The rebuilt trip
                        // table below declares this column INTEGER NOT NULL.
                        if (!cursor.isNull(cursor.getColumnIndex("trip_start_time")))
                            database.execSQL("UPDATE `trip` SET trip_start_time = " + DateUtils.parseIsoTime(cursor.getString(cursor.getColumnIndex("trip_start_time"))) +
                                    " WHERE trip_id = '" + cursor.getString(cursor.getColumnIndex("trip_id")) + "'");
                        // Same conversion for trip_stop_time. It shares the try block with the
                        // start time, so a ParseException on the start value also skips this
                        // update for that row.
                        if (!cursor.isNull(cursor.getColumnIndex("trip_stop_time")))
                            database.execSQL("UPDATE `trip` SET trip_stop_time = " + DateUtils.parseIsoTime(cursor.getString(cursor.getColumnIndex("trip_stop_time"))) +
                                    " WHERE trip_id = '" + cursor.getString(cursor.getColumnIndex("trip_id")) + "'");
                    } catch (ParseException pe) {
                        // A row whose text fails to parse keeps its text value and the loop moves
                        // on to the next row. The migration itself does not fail because of it.
                        pe.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            } finally {
                // Closed in finally, so a SQL error inside the loop still releases the cursor
                // before the exception leaves migrate.
                cursor.close();
            }

            // temporary table creation for trip table
            database.execSQL("ALTER TABLE `trip` RENAME TO 'trip_temp'");

            // The rebuilt trip keeps only these columns. Columns not listed here, such as
            // upload_attempt_count, closed, timestamp, uploaded and deleted, stay behind in
            // trip_temp. The trip_metadata steps below still read timestamp and uploaded from
            // there.
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (" +
                    "`trip_id` TEXT NOT NULL, " +
                    "`update_index` INTEGER NOT NULL, " +
                    "`device_id` TEXT, " +
                    "`client_device_id` TEXT, " +
                    "`asset_id` TEXT, " +
                    "`fleet_id` TEXT, " +
                    "`driver_id` TEXT, " +
                    "`trip_distance` INTEGER NOT NULL, " +
                    "`trip_start_time` INTEGER NOT NULL, " +
                    "`trip_stop_time` INTEGER, " +
                    "`dvr` INTEGER NOT NULL, " +
                    "`event_count` INTEGER NOT NULL, " +
                    "`edvr` INTEGER NOT NULL, " +
                    "`time_lapse` INTEGER NOT NULL DEFAULT 0, " +
                    "`finished` INTEGER NOT NULL, " +
                    "`time_zone_offset` INTEGER NOT NULL, " +
                    "`version_name` TEXT NOT NULL, " +
                    "`version_id` INTEGER NOT NULL, " +
                    "`source_count` INTEGER NOT NULL, " +
                    "`collage_mode` INTEGER NOT NULL, " +
                    "`recorder_frame_rate` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`trip_id`))");

            // The SELECT list must follow the CREATE column order exactly, because the INSERT
            // names no target columns. With OR REPLACE, a second row with the same trip_id
            // overwrites the first instead of aborting the statement.
            database.execSQL("INSERT OR REPLACE INTO `trip` SELECT " +
                    "trip_id, " +
                    "update_index, " +
                    "device_id, " +
                    "client_device_id, " +
                    "asset_id, " +
                    "fleet_id, " +
                    "driver_id, " +
                    "trip_distance, " +
                    "trip_start_time, " +
                    "trip_stop_time, " +
                    "dvr, " +
                    "event_count, " +
                    "edvr, " +
                    "time_lapse, " +
                    "finished, " +
                    "time_zone_offset, " +
                    "version_name, " +
                    "version_id, " +
                    "source_count, " +
                    "collage_mode, " +
                    "recorder_frame_rate " +
                    "FROM 'trip_temp'");

            // Prepares trip_temp to be the source for trip_metadata. id copies trip_id, so each
            // metadata row shares its trip's key, and uploaded_device_id starts as empty text.
            SqlUtils.execAllSql(database, "ALTER TABLE `trip_temp` ADD COLUMN `id` TEXT NOT NULL DEFAULT ''",
                    "UPDATE `trip_temp` SET id = trip_id",
                    "ALTER TABLE `trip_temp` ADD COLUMN `uploaded_device_id` TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE `trip_temp` ADD COLUMN `should_upload` INTEGER NOT NULL DEFAULT 1");
            // Inverts the old flag: a trip with uploaded 1 gets should_upload 0, and one with
            // uploaded 0 gets 1. The remaining flags start at 0, so continuous update, attribute
            // deletion and upload state begin cleared for every migrated trip.
            SqlUtils.execAllSql(database, "UPDATE `trip_temp` SET should_upload = NOT uploaded",
                    "ALTER TABLE `trip_temp` ADD COLUMN `should_do_continuous_update` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip_temp` ADD COLUMN `events_attributes_deleted` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip_temp` ADD COLUMN `upload_state` INTEGER NOT NULL DEFAULT 0");
            // next_update_time_stamp starts at -1 and is_upload_stats_done at 0. The copy takes
            // timestamp from the trip's old timestamp column, which gives one trip_metadata row
            // per trip keyed by its trip_id.
            SqlUtils.execAllSql(database, "ALTER TABLE `trip_temp` ADD COLUMN `next_update_time_stamp` INTEGER NOT NULL DEFAULT -1",
                    "ALTER TABLE `trip_temp` ADD COLUMN `is_upload_stats_done` INTEGER NOT NULL DEFAULT 0",
                    "CREATE TABLE IF NOT EXISTS `trip_metadata` (`id` TEXT NOT NULL, `uploaded_device_id` TEXT, `should_upload` INTEGER NOT NULL, `should_do_continuous_update` INTEGER NOT NULL, `events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `upload_state` INTEGER NOT NULL DEFAULT 0, `next_update_time_stamp` INTEGER NOT NULL DEFAULT -1, `is_upload_stats_done` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))",
                    "INSERT OR REPLACE INTO `trip_metadata` SELECT id, uploaded_device_id, should_upload, should_do_continuous_update, events_attributes_deleted, timestamp, upload_state, next_update_time_stamp, is_upload_stats_done FROM 'trip_temp'");
            // trip_temp is dropped only now, after both trip and trip_metadata have read from it.
            // The recorded_files and event_video columns added next are the ones those tables need
            // at version 44; time_lapse and version start at 0 and meta_data at NULL.
            SqlUtils.execAllSql(database, "DROP TABLE `trip_temp`", "ALTER TABLE `recorded_files` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `recorded_files` ADD COLUMN `version` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `event_video` ADD COLUMN `meta_data` TEXT DEFAULT NULL");

            // Updates related to lm_file_info

            SqlUtils.execAllSql(database, "ALTER TABLE `lm_file_info` ADD COLUMN `device_id` TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE `lm_file_info` RENAME TO 'lm_file_info_temp'",
                    "CREATE TABLE IF NOT EXISTS `lm_file_info` (`id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT, `device_id` TEXT NOT NULL, `upload` INTEGER NOT NULL, `ready` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `content_type` TEXT, `category` TEXT, `region_id` INTEGER NOT NULL, `trip_id` TEXT, `dropped` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `target_event_index` INTEGER, `target_event_key` TEXT, `upload_status` TEXT NOT NULL, `upload_status_reason` TEXT, `upload_status_message` TEXT, `upload_status_timestamp` INTEGER NOT NULL, `last_updated_upload_status_timestamp` INTEGER, `uploaded_timestamp` INTEGER, `first_upload_attempt_timestamp` INTEGER, `attempt_count` INTEGER, `network_type` TEXT, `signal_strength` INTEGER, `network_sub_type` TEXT, `metadata` TEXT NOT NULL, PRIMARY KEY(`id`))",
                    "INSERT OR REPLACE INTO `lm_file_info` SELECT id, file_name, file_path, device_id, upload, ready, uploaded, timestamp, deleted, content_type, category, region_id, trip_id, dropped, media_category, target_event_index, target_event_key, upload_status, upload_status_reason, upload_status_message, upload_status_timestamp, last_updated_upload_status_timestamp, uploaded_timestamp, first_upload_attempt_timestamp, attempt_count, network_type, signal_strength, network_sub_type, metadata FROM 'lm_file_info_temp'");

            // lm_file_info was given device_id before its rename, so the NOT NULL device_id column
            // in the new table has a value to copy. After the copy, only the listed columns
            // remain. events then gains uploaded, device_id and event_id ahead of its own rebuild.
            SqlUtils.execAllSql(database, "DROP TABLE `lm_file_info_temp`",
                    "ALTER TABLE `events` ADD COLUMN `uploaded` INTEGER NOT NULL DEFAULT '0'",
                    "ALTER TABLE `events` ADD COLUMN `device_id` TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE `events` ADD COLUMN `event_id` STRING DEFAULT ''");
            // Moves the key and the time into their new columns before the rename. event_id takes
            // the old id and timestamp takes the old time_stamp, so the rebuilt table can leave
            // both old names out.
            SqlUtils.execAllSql(database, "UPDATE `events` SET event_id = id",
                    "ALTER TABLE `events` ADD COLUMN `timestamp` INTEGER NOT NULL DEFAULT 0",
                    "UPDATE `events` SET timestamp = time_stamp",
                    "ALTER TABLE `events` RENAME TO 'events_temp'");
            // events is rebuilt with event_id as its primary key. With OR REPLACE, two old rows
            // that shared an id keep only the one inserted last. trip_att then gets uploaded 0 on
            // every existing row.
            SqlUtils.execAllSql(database, "CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, `trip_event` INTEGER NOT NULL, `is_public` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))",
                    "INSERT OR REPLACE INTO `events` SELECT event_id, name, value, device_id, timestamp, trip_id, event_index, trip_event, is_public, priority, uploaded FROM 'events_temp'",
                    "DROP TABLE `events_temp`",
                    "ALTER TABLE `trip_att` ADD COLUMN `uploaded` INTEGER NOT NULL DEFAULT '0'");
            // trip_att rows get timestamp 0 and DVR requests get NULL meta_data. synced_trips and
            // synced_events are created empty, and CREATE IF NOT EXISTS leaves any existing table
            // as it is.
            SqlUtils.execAllSql(database, "ALTER TABLE `trip_att` ADD COLUMN `timestamp` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `dvr_request` ADD COLUMN `meta_data` TEXT DEFAULT NULL",
                    "CREATE TABLE IF NOT EXISTS `synced_trips` (`trip_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))",
                    "CREATE TABLE IF NOT EXISTS `synced_events` (`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
            // synced_files is keyed by filename and also starts empty.
            database.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` (`filename` TEXT NOT NULL, PRIMARY KEY(`filename`))");
        }
    };

    // Builds the 6→7 migration bound to the given Context. The empty braces make an anonymous
    // subclass because StorageIdMigration is declared abstract. The storage id is read only when
    // Room actually runs this step.
    public static Migration getMigration67(Context context) {
        return new StorageIdMigration(6, 7, context) {
        };
    }

    // Returns a new ResetSchemaMigration for 27→40 that holds the Context given to getInstance.
    public static Migration getMigration27To40(Context context) {
        return new ResetSchemaMigration(27, 40, context);
    }

    // Returns a new AppDatabaseRebuildMigration for 43→50 that holds the Context; getInstance
    // creates it once while building.
    public static Migration getMigration43To50(Context context) {
        return new AppDatabaseRebuildMigration(43, 50, context);
    }

    // Returns a new ResetSchemaStrictMigration for 40→41 that holds the Context. It is the only
    // registered step that starts at 40.
    public static Migration getMigration40To41(Context context) {
        return new ResetSchemaStrictMigration(40, 41, context);
    }

    // Static shortcut for callers that only hold a Context. It opens or reuses the shared instance
    // through getInstance and then asks it for the DAO Room generated, so the first such call
    // anywhere also fixes the database location.
    public static TripDao getTripDAO(Context context) {
        return getInstance(context).tripDAO();
    }

    public static FileDao getFileDao(Context context) {
        return getInstance(context).fileDAO();
    }

    public static RecordedFileDao getRecordedFileAccessObj(Context context){
        return getInstance(context).recordedFileAccessObject();
    }


    // Same pattern as the helpers above. The sync DAO comes back typed as BaseDao.
    public static BaseDao getSyncDao(Context context){
        return getInstance(context).syncDao();
    }

    public static RecordingDao getAudioAlertDao(Context context) {
        return getInstance(context).audioAlertDao();
    }

    public static LanguagePackDao getLanguagePackDao(Context context) {
        return getInstance(context).languagePackDao();
    }

    // Room's generated subclass implements these abstract accessors. Each one returns the DAO for
    // queries on this database and needs no Context once the instance exists.
    public abstract DallaDexDao dao();

    public abstract DataUploadDao dataUploadServiceDao();

    public abstract DbCleanUpDao dbCleanUpDao();

    public abstract TripDao tripDAO();

    public abstract RouteFileDao routeFileDAO();

    public abstract FileDao fileDAO();

    public abstract RecordedFileDao recordedFileAccessObject();

    public abstract BaseDao syncDao();

    // Context-based shortcut to dao(), going through getInstance like the other static helpers.
    public static DallaDexDao getDao(Context context){
        return getInstance(context).dao();
    }

    public abstract RecordingDao audioAlertDao();

    public abstract LanguagePackDao languagePackDao();

    // Has no static Context helper, so callers first need an AppDatabase from getInstance.
    public abstract SnapshotDao getSnapshotDao();

    // Earliest registered step, which creates trip if it does not exist. IF NOT EXISTS makes it a
    // no-op when trip is already present, and in that case the existing columns are not changed to
    // match.
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, "
                    + "`upload_attempt_count` INTEGER NOT NULL, `asset_id` TEXT, `fleet_id` TEXT, "
                    + "`driver_id` TEXT, `dvr` INTEGER NOT NULL, `closed` INTEGER NOT NULL, "
                    + "`timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        }
    };
    // Every existing trip gets time_zone_offset 0 and uploaded 0. MIGRATION_25_44 later reads
    // uploaded to set should_upload.
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `time_zone_offset` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `uploaded` INTEGER NOT NULL DEFAULT '0'");
        }
    };
    // Every existing trip gets version_id 0 and an empty version_name.
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `version_id` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `version_name` TEXT NOT NULL DEFAULT ''");
        }
    };
    // Every existing event gets event_index 0 and trip_event 0. MIGRATION_88_95 later maps
    // trip_event to the text type column.
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `events` ADD COLUMN `event_index` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `events` ADD COLUMN `trip_event` INTEGER NOT NULL DEFAULT '0'");
        }
    };

    // trip_id is nullable and stays empty on existing rows. target_event_index starts at 0.
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `trip_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `target_event_index` INTEGER NOT NULL DEFAULT '0'");
        }
    };

    // internal_storage starts at 0 for all existing recorded files.
    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `internal_storage` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // is_public starts at 0 for existing events.
    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `events` ADD COLUMN `is_public` INTEGER NOT NULL DEFAULT 0"); }
    };

    // Creates tile_info, keyed by tile_id, with a bounding box of four REAL limits and last and
    // next update timestamps. The table starts empty.
    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `tile_info` (`tile_id` INTEGER NOT NULL, " +
                            "`lat_min` REAL NOT NULL, `lon_min` REAL NOT NULL," +
                            " `lat_max` REAL NOT NULL, `lon_max` REAL NOT NULL, " +
                            "`file_path` TEXT, `last_update_timestamp` INTEGER NOT NULL, " +
                            "`next_update_timestamp` INTEGER NOT NULL, PRIMARY KEY(`tile_id`))"); }
    };


    // Start and stop times are added as TEXT that defaults to empty text. MIGRATION_25_44 later
    // parses them into numbers when it rebuilds trip.
    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `trip_distance` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `trip_start_time` TEXT  DEFAULT ''");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `trip_stop_time` TEXT DEFAULT ''");
        }
    };

    // No registered migration starts at 13; this one takes a file at 12 straight to 14. It adds
    // deletion and drop flags at 0, an empty failed_http_request table keyed by request_id, and
    // next_attempt_timestamp 0 on event videos.
    public static final Migration MIGRATION_12_14= new Migration(12, 14) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT '0'",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `dropped` INTEGER NOT NULL DEFAULT '0'",
                    "CREATE TABLE IF NOT EXISTS `failed_http_request` (`request_id` TEXT NOT NULL, " +
                            "`last_attempt_timestamp` INTEGER NOT NULL, " +
                            "`next_attempt_timestamp` INTEGER NOT NULL, " +
                            "`attempt_count` INTEGER NOT NULL, " +
                            "`last_attempt_response_code` INTEGER NOT NULL, " +
                            "`drop_request` INTEGER NOT NULL, PRIMARY KEY(`request_id`))",
                    "ALTER TABLE `event_video` ADD COLUMN `next_attempt_timestamp` INTEGER NOT NULL DEFAULT '0'");

        }
    };

    // The default is computed once, when the SQL string is built, so every existing lm_file_info
    // row gets the same value: whatever DeviceUtils.getWallClockMillis returned at that moment.
    // For example, 1000 rows all receive one identical number. The rebuild in MIGRATION_20_21
    // leaves this column out.
    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `trip_start_timestamp` " +
                    "INTEGER NOT NULL DEFAULT '" + DeviceUtils.getWallClockMillis() + "'");
        }
    };

    // swap_u_v starts at 0 for every existing recorded file.
    public static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `swap_u_v` INTEGER NOT NULL DEFAULT '0'");
        }
    };

    // Existing events get priority 10 rather than 0.
    public static final Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `events` ADD COLUMN `priority` INTEGER NOT NULL DEFAULT '10'");
        }
    };

    // Adds companion file columns. Paths and names default to empty text, and acc_upload_status
    // starts at 1 on every existing DVR request.
    public static final Migration MIGRATION_17_18 = new Migration(17, 18) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `dvr_request` ADD COLUMN `acc_file_path` TEXT DEFAULT ''", "ALTER TABLE `dvr_request` ADD COLUMN `acc_file_name` TEXT DEFAULT ''",
                    "ALTER TABLE `dvr_request` ADD COLUMN `acc_upload_status` INTEGER NOT NULL DEFAULT '1'", "ALTER TABLE `recorded_files` ADD COLUMN `acc_file_path` TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `acc_file_name` TEXT DEFAULT ''");
        }
    };

    // SQLite matches table names without regard to case, so `Trip` here alters the trip table.
    // last_uploaded_status starts at -1 on existing DVR requests, and the other new columns start
    // at 0.
    public static final Migration MIGRATION_18_19 = new Migration(18, 19) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `Trip` ADD COLUMN `edvr` INTEGER NOT NULL DEFAULT '0'",
                    "ALTER TABLE `event_video` ADD COLUMN `video_delete_time` INTEGER NOT NULL DEFAULT '0'",
                    "ALTER TABLE `event_video` ADD COLUMN `video_generated` INTEGER NOT NULL DEFAULT '0'",
                    "ALTER TABLE `event_video` ADD COLUMN `media_category` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `media_category` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `last_uploaded_status` INTEGER NOT NULL DEFAULT '-1'");
        }
    };

    // Re-keys event_video on row_id. Each existing row takes its start_time as row_id, then the
    // table is renamed so a new one with PRIMARY KEY(row_id) can be filled from it.
    public static final Migration MIGRATION_19_20 = new Migration(19, 20) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database,"ALTER TABLE `event_video` ADD COLUMN `row_id` INTEGER NOT NULL DEFAULT '0'",
                    "ALTER TABLE `event_video` ADD COLUMN `event_index` INTEGER NOT NULL DEFAULT '0'",
                    "UPDATE `event_video` SET row_id=start_time",
                    "ALTER TABLE `event_video` RENAME TO 'event_video_old'");
            // Any column not named in this definition is not carried into the new table and is
            // lost when event_video_old is dropped.
            database.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (`file_name` TEXT NOT NULL, `acc_file_name` TEXT, `trip_id` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `row_id` INTEGER NOT NULL, `event_index` INTEGER NOT NULL, `video_generated` INTEGER NOT NULL, `video_delete_time` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, PRIMARY KEY(`row_id`))");
            // OR REPLACE makes videos that shared a start_time collapse into one row. If two rows
            // both started at 5000, both get row_id 5000, and only the one inserted second
            // remains.
            database.execSQL("INSERT OR REPLACE INTO `event_video` SELECT file_name, acc_file_name, trip_id, start_time, end_time, resolutionId, bitrate, extra_inscription, metrics, time_zone_offset, retry_count, next_attempt_timestamp, row_id, event_index, video_generated, video_delete_time, media_category FROM 'event_video_old'");
            database.execSQL("DROP TABLE `event_video_old`");
        }
    };

    // Gives lm_file_info an integer id copied from timestamp and adds upload-status columns, with
    // upload_status defaulting to 'UNSUPPORTED'. It then rebuilds the table around PRIMARY
    // KEY(id).
    public static final Migration MIGRATION_20_21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `lm_file_info` ADD COLUMN `id` INTEGER NOT NULL DEFAULT '0'",
                    "UPDATE `lm_file_info` SET id = timestamp",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `target_event_key` TEXT DEFAULT NULL",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `upload_status` TEXT NOT NULL DEFAULT 'UNSUPPORTED'");
            SqlUtils.execAllSql(database, "ALTER TABLE `lm_file_info` ADD COLUMN `upload_status_reason` TEXT DEFAULT NULL",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `upload_status_message` TEXT DEFAULT NULL",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `upload_status_timestamp` INTEGER NOT NULL DEFAULT '0'",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `last_updated_upload_status_timestamp` INTEGER DEFAULT '0'");
            // The new definition leaves out trip_start_timestamp from 14→15, so that column
            // disappears along with lm_file_info_old. Rows that share a timestamp also share an
            // id, and OR REPLACE keeps the last one inserted.
            SqlUtils.execAllSql(database, "ALTER TABLE `lm_file_info` ADD COLUMN `uploaded_timestamp` INTEGER DEFAULT NULL",
                    "ALTER TABLE `lm_file_info` RENAME TO 'lm_file_info_old'",
                    "CREATE TABLE IF NOT EXISTS `lm_file_info`   (      `id`                                   INTEGER NOT NULL,      `file_name`                            TEXT NOT NULL,      `file_path`                            TEXT,      `upload`                               INTEGER NOT NULL,      `ready`                                INTEGER NOT NULL,      `uploaded`                             INTEGER NOT NULL,      `timestamp`                            INTEGER NOT NULL,      `content_type`                         TEXT,      `category`                             TEXT,      `region_id`                            INTEGER NOT NULL,      `trip_id`                              TEXT,      `dropped`                              INTEGER NOT NULL,      `media_category`                       INTEGER NOT NULL,      `target_event_index`                   INTEGER,      `target_event_key`                     TEXT,      `upload_status`                        TEXT NOT NULL,      `upload_status_reason`                 TEXT,      `upload_status_message`                TEXT,      `upload_status_timestamp`              INTEGER,      `last_updated_upload_status_timestamp` INTEGER,      `uploaded_timestamp`                   INTEGER,      PRIMARY KEY(`id`)   ) ",
                    "INSERT or     REPLACE into   `lm_file_info` SELECT `id`,        `file_name`,        `file_path`,        `upload`,        `ready`,        `uploaded`,        `timestamp`,        `content_type`,        `category`,        `region_id`,        `trip_id`,        `dropped`,        `media_category`,        `target_event_index`,        `target_event_key`,        `upload_status`,        `upload_status_reason`,        `upload_status_message`,        `upload_status_timestamp`,        `last_updated_upload_status_timestamp`,        `uploaded_timestamp` FROM   'lm_file_info_old'");
            database.execSQL("DROP TABLE `lm_file_info_old`");
        }
     };

    // metadata is nullable here, with empty text as its default. The 25→44 rebuild later declares
    // it NOT NULL and copies it across.
    public static final Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `metadata` TEXT DEFAULT ''");
        }
    };

    // tile_info gains version and download_timestamp at 0. lm_file_info gains first-attempt time
    // and attempt count at 0, and network fields that start NULL or 0.
    public static final Migration MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `tile_info` ADD COLUMN `version` INTEGER NOT " +
                    "NULL DEFAULT '0'", "ALTER TABLE `tile_info` ADD COLUMN `download_timestamp` " +
                    "INTEGER NOT NULL DEFAULT 0", "ALTER TABLE `lm_file_info` ADD COLUMN " +
                    "`first_upload_attempt_timestamp` INTEGER DEFAULT 0", "ALTER TABLE " +
                    "`lm_file_info` ADD COLUMN `attempt_count` INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `network_type` TEXT " +
                    "DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `network_sub_type` " +
                    "TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `signal_strength` INTEGER" +
                    " DEFAULT 0");

        }
    };


    // Adds the file_id key. Every row first gets 'temp' and then takes its start_ts, before
    // recorded_files is rebuilt with the composite key (file_id, trip_id).
    public static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `event_video` ADD COLUMN `stream_file_id` TEXT DEFAULT NULL",
                    "ALTER TABLE `recorded_files` ADD COLUMN `ready` INTEGER DEFAULT 1",
                    "ALTER TABLE `recorded_files` ADD COLUMN `file_id` TEXT NOT NULL DEFAULT 'temp'",
                    "UPDATE `recorded_files` SET `file_id` = `start_ts`");
            // ready was added as nullable with default 1 and is NOT NULL in the new table, so
            // existing rows carry 1 across. Rows with equal start_ts and trip_id map to one key,
            // and OR REPLACE keeps the last of them.
            SqlUtils.execAllSql(database, "ALTER TABLE `recorded_files` RENAME TO 'recorded_files_old'",
                    "CREATE TABLE IF NOT EXISTS `recorded_files`    (       `ready`            INTEGER NOT NULL,       `file_id`          TEXT NOT NULL,       `start_ts`         INTEGER NOT NULL,       `trip_id`          TEXT NOT NULL,       `end_ts`           INTEGER NOT NULL,       `ins_file_path`    TEXT,       `stream_file_path` TEXT,       `acc_file_path`    TEXT,       `dvr`              INTEGER NOT NULL,       `size`             INTEGER NOT NULL,       `storage_id`       TEXT NOT NULL,       `internal_storage` INTEGER NOT NULL,       `swap_u_v`         INTEGER NOT NULL,       PRIMARY KEY(`file_id`, `trip_id`)    ) ",
                    "INSERT or     REPLACE into   `recorded_files` SELECT `ready`,        `file_id`,        `start_ts`,        `trip_id`,        `end_ts`,        `ins_file_path`,        `stream_file_path`,        `acc_file_path`,        `dvr`,        `size`,        `storage_id`,        `internal_storage`,        `swap_u_v` FROM   'recorded_files_old'",
                    "DROP TABLE `recorded_files_old`");
        }
    };

    // deleted starts at 0 on existing lm_file_info rows.
    public static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Existing recorded files and trips get time_lapse 0.
    public static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Existing event videos and DVR requests start with NULL meta_data.
    public static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `meta_data` STRING DEFAULT NULL");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `meta_data` STRING DEFAULT NULL");
        }
    };

    // Works on a table named trips. The random default is generated once, when the statement is
    // built, so every existing row shares one 10-character request_id; three trips would all carry
    // the same value.
    public static final Migration MIGRATION_41_42 = new Migration( 41,42) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trips` ADD COLUMN `request_id` TEXT NOT NULL DEFAULT '" + DeviceUtils.randomAlphanumeric(10) + "'");
        }
    };

    // Creates an empty wifi_access_points table keyed by ssid. The 44→50, 45→50 and 45→64 steps
    // repeat the same CREATE IF NOT EXISTS.
    public static final Migration MIGRATION_42_43 = new Migration( 42,43) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` " +
                    "(`ssid` TEXT NOT NULL, `password` TEXT," +
                    " `timestamp` INTEGER NOT NULL," +
                    " `net_id` INTEGER NOT NULL," +
                    " PRIMARY KEY(`ssid`))");
        }

        };

    // Moves data from the trips and trips_metadata tables into new trip and trip_metadata tables,
    // adding the columns version 50 expects, and then drops both old tables.
    public static final Migration MIGRATION_43_50= new Migration(43, 50) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {


            // New NOT NULL columns need defaults so that existing trips rows can take them;
            // metadata stays nullable. The CREATE and INSERT that follow rely on their column
            // lists matching position for position.
            SqlUtils.execAllSql(database, "ALTER TABLE `trips` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trips` ADD COLUMN `duty_type` TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE `trips` ADD COLUMN `packages` TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE `trips` ADD COLUMN `metadata` TEXT");

            // Creating the new trip table
            SqlUtils.execAllSql(database, "CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `trip_distance` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, `duty_type` TEXT NOT NULL, `packages` TEXT NOT NULL, `metadata` TEXT, PRIMARY KEY(`trip_id`))",
                    "INSERT OR REPLACE INTO `trip` SELECT trip_id, " +
                    "request_id, " +
                    "update_index, " +
                    "device_id, " +
                    "client_device_id, " +
                    "asset_id, " +
                    "fleet_id, " +
                    "driver_id, " +
                    "trip_distance, " +
                    "trip_start_time, " +
                    "trip_stop_time, " +
                    "dvr, " +
                    "event_count, " +
                    "edvr, " +
                    "time_lapse, " +
                    "finished, " +
                    "time_zone_offset, " +
                    "version_name, " +
                    "version_id, " +
                    "source_count, " +
                    "collage_mode, " +
                    "recorder_frame_rate, " +
                    "duty_type, " +
                    "packages, " +
                    "metadata FROM 'trips'",
                    "ALTER TABLE `recorded_files` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `recorded_files` ADD COLUMN `version` INTEGER NOT NULL DEFAULT 0");

            // Existing event videos and DVR requests get NULL meta_data.
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `meta_data` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `meta_data` TEXT DEFAULT NULL");

            // Creating the new trip metadata table
            database.execSQL("ALTER TABLE `trips_metadata` ADD COLUMN `should_upload` TEXT NOT NULL DEFAULT ''");
            // The UPDATE is identical on every pass and takes nothing from the cursor. It
            // therefore runs once per row of trips_metadata, and never runs when the table is
            // empty.
            Cursor cursor = database.query("SELECT * FROM trips_metadata");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    database.execSQL("UPDATE `trips_metadata` SET should_upload = trips.should_upload WHERE trips_metadata.trip_id = trips.trip_id");
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            // id is filled from trip_id so trip_metadata can use it as its key. The state columns
            // then start at 0, with next_update_time_stamp at -1.
            database.execSQL("ALTER TABLE `trips_metadata` ADD COLUMN `id` TEXT NOT NULL DEFAULT ''");
            database.execSQL("UPDATE `trips_metadata` SET id = trip_id");
            database.execSQL("ALTER TABLE `trips_metadata` ADD COLUMN `should_do_continuous_update` INTEGER NOT NULL DEFAULT 0");
            SqlUtils.execAllSql(database, "ALTER TABLE `trips_metadata` ADD COLUMN `upload_state` INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE `trips_metadata` ADD COLUMN `next_update_time_stamp` INTEGER NOT NULL DEFAULT -1",
                    "ALTER TABLE `trips_metadata` ADD COLUMN `is_upload_stats_done` INTEGER NOT NULL DEFAULT 0",
            "CREATE TABLE IF NOT EXISTS `trip_metadata` (`id` TEXT NOT NULL, `uploaded_device_id` TEXT, `should_upload` INTEGER NOT NULL, `should_do_continuous_update` INTEGER NOT NULL, `events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `upload_state` INTEGER NOT NULL, `next_update_time_stamp` INTEGER NOT NULL, `is_upload_stats_done` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // Copies one row per trips_metadata row. A repeated id keeps the last row inserted.
            database.execSQL("INSERT OR REPLACE INTO `trip_metadata` SELECT id, uploaded_device_id, should_upload, should_do_continuous_update, events_attributes_deleted, timestamp, upload_state, next_update_time_stamp, is_upload_stats_done FROM 'trips_metadata'");

            // Both old tables are dropped only after their rows have been copied.
            database.execSQL("DROP TABLE `trips`");
            database.execSQL("DROP TABLE `trips_metadata`");
        }
    };

    // Brings a version-44 trip table to the version-50 layout. It adds request ids, duty_type,
    // packages and metadata, rebuilds trip in the new column order, and creates the wifi table.
    public static final Migration MIGRATION_44_50 = new Migration(44, 50) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The ALTER needs a default for the NOT NULL column, so all rows first get one shared
            // value. The loop below then replaces it trip by trip.
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `request_id` TEXT NOT NULL DEFAULT '" + DeviceUtils.randomAlphanumeric(10) + "'");
            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Generates a separate 10-character id for each trip_id, so three trips end up
                    // with three independently drawn values. Nothing here checks them for repeats.
                    database.execSQL("UPDATE `trip` SET request_id = '" + DeviceUtils.randomAlphanumeric(10) + "' WHERE trip_id = '" + cursor.getString(cursor.getColumnIndex("trip_id")) + "'");
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
            // duty_type and packages start as empty text, and metadata stays nullable with no
            // value.
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `duty_type` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `packages` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `metadata` TEXT");

            // temporary table creation for trip table
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` RENAME TO 'trip_temp'", "CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `trip_distance` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, `duty_type` TEXT NOT NULL, `packages` TEXT NOT NULL, `metadata` TEXT, PRIMARY KEY(`trip_id`))",
                    "INSERT OR REPLACE INTO `trip` SELECT " +
                            "trip_id, " +
                            "request_id, " +
                            "update_index, " +
                            "device_id, " +
                            "client_device_id, " +
                            "asset_id, " +
                            "fleet_id, " +
                            "driver_id, " +
                            "trip_distance, " +
                            "trip_start_time, " +
                            "trip_stop_time, " +
                            "dvr, " +
                            "event_count, " +
                            "edvr, " +
                            "time_lapse, " +
                            "finished, " +
                            "time_zone_offset, " +
                            "version_name, " +
                            "version_id, " +
                            "source_count, " +
                            "collage_mode, " +
                            "recorder_frame_rate, " +
                            "duty_type, " +
                            "packages, " +
                            "metadata " +
                            "FROM 'trip_temp'",
                    "DROP TABLE `trip_temp`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (`ssid` TEXT NOT NULL, `password` TEXT, `timestamp` INTEGER NOT NULL, `net_id` INTEGER NOT NULL, PRIMARY KEY(`ssid`))");
        }
    };

    // Makes the same trip changes as the 44→50 step for a file at 45. It adds per-trip request ids
    // after the rebuild and the event_video and dvr_request rebuild it shares with 45→64.
    public static final Migration MIGRATION_45_50= new Migration(45,50) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `request_id` TEXT NOT NULL DEFAULT '" + DeviceUtils.randomAlphanumeric(10) + "'");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `duty_type` TEXT NOT NULL DEFAULT ''");
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `packages` TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE `trip` ADD COLUMN `metadata` TEXT",
                    // temporary table creation for trip table
                    "ALTER TABLE `trip` RENAME TO 'trip_temp'",
                    "CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `trip_distance` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, `duty_type` TEXT NOT NULL, `packages` TEXT NOT NULL, `metadata` TEXT, PRIMARY KEY(`trip_id`))");
            // Positional copy: the SELECT list follows the CREATE order column for column.
            database.execSQL("INSERT OR REPLACE INTO `trip` SELECT " +
                            "trip_id, " +
                            "request_id, " +
                            "update_index, " +
                            "device_id, " +
                            "client_device_id, " +
                            "asset_id, " +
                            "fleet_id, " +
                            "driver_id, " +
                            "trip_distance, " +
                            "trip_start_time, " +
                            "trip_stop_time, " +
                            "dvr, " +
                            "event_count, " +
                            "edvr, " +
                            "time_lapse, " +
                            "finished, " +
                            "time_zone_offset, " +
                            "version_name, " +
                            "version_id, " +
                            "source_count, " +
                            "collage_mode, " +
                            "recorder_frame_rate, " +
                            "duty_type, " +
                            "packages, " +
                            "metadata " +
                            "FROM 'trip_temp'");
            database.execSQL("DROP TABLE `trip_temp`");
            // Give every trip its own new request id
            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The trip_id from the cursor becomes the WHERE key, so each UPDATE touches
                    // only the row being visited.
                    String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                    database.execSQL("UPDATE `trip` SET request_id = '" + DeviceUtils.randomAlphanumeric(10) + "' WHERE trip_id = '" + tripId + "'");
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            // Runs after the trip work. The helper's own rename, create, copy and drop sequence
            // leaves both tables in the layout it declares.
            rebuildEventVideoAndDvrRequest(database);
            database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (`ssid` TEXT NOT NULL, `password` TEXT, `timestamp` INTEGER NOT NULL, `net_id` INTEGER NOT NULL, PRIMARY KEY(`ssid`))");
        }

        };

    // Rebuilds event_video and dvr_request to their version-50 shape, as the 45→50 and 45→64 steps
    // both need.
    private static void rebuildEventVideoAndDvrRequest(SupportSQLiteDatabase database) {
        // Rebuild the event_video table
        database.execSQL("ALTER TABLE `event_video` RENAME TO 'event_video_temp'");
        // The new event_video puts row_id first and includes stream_file_id and meta_data.
        // event_video_temp must already hold every column the following SELECT names, or the
        // statement fails and the migration throws.
        database.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (`row_id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `acc_file_name` TEXT, `trip_id` TEXT, `stream_file_id` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `event_index` INTEGER NOT NULL, `video_generated` INTEGER NOT NULL, `video_delete_time` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `meta_data` TEXT, PRIMARY KEY(`row_id`))");
        database.execSQL("INSERT OR REPLACE INTO `event_video` SELECT row_id, file_name, acc_file_name, trip_id, stream_file_id ,start_time, end_time, resolutionId, bitrate, extra_inscription, metrics, time_zone_offset, retry_count, next_attempt_timestamp, event_index, video_generated, video_delete_time, media_category, meta_data FROM 'event_video_temp'");
        // Remove the event_video_temp table
        SqlUtils.execAllSql(database, "DROP TABLE `event_video_temp`",
                // Create a new dvr_request table
                "ALTER TABLE `dvr_request` RENAME TO 'dvr_request_temp'",
                "CREATE TABLE IF NOT EXISTS `dvr_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` TEXT, `trip_id` TEXT, `file_name` TEXT, `file_path` TEXT, `acc_file_name` TEXT, `acc_file_path` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `message` TEXT, `status` INTEGER NOT NULL, `last_uploaded_status` INTEGER NOT NULL, `acc_upload_status` INTEGER NOT NULL, `meta_data` TEXT)",
                "INSERT OR REPLACE INTO `dvr_request` SELECT id, notification_id, trip_id, file_name, file_path, acc_file_name, acc_file_path, start_time, end_time, resolutionId, bitrate, extra_inscription, metrics, time_zone_offset, retry_count, message , status, last_uploaded_status, acc_upload_status, meta_data FROM 'dvr_request_temp'");
        // dvr_request uses AUTOINCREMENT on id, and the copy keeps each existing id. The temp
        // table is dropped last, after its rows are in place.
        database.execSQL("DROP TABLE `dvr_request_temp`");
    }

    // Creates route_file_info and fills it from the trip_att rows named 'route_files'.
    public static final Migration MIGRATION_50_60 = new Migration(50, 60) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `route_file_info` " +
                    "(`trip_id` TEXT NOT NULL, " +
                    "`name` TEXT NOT NULL, " +
                    "`file_index` INTEGER NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`uploaded` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`trip_id`, `file_index`))");
            // Maps trip_att columns by name: value becomes name and count becomes file_index. Two
            // route_files rows with the same trip_id and count collapse into one, the last
            // inserted. The trip_att rows themselves are left in place.
            database.execSQL("INSERT OR REPLACE INTO `route_file_info` " +
                    "(trip_id, " +
                    "name, " +
                    "file_index, " +
                    "timestamp, " +
                    "uploaded) " +
                    "SELECT `trip_id`, " +
                    "`value`, " +
                    "`count`, " +
                    "`timestamp`, " +
                    "`uploaded` " +
                    "FROM `trip_att` " +
                    "WHERE `name` = 'route_files'");
        }
    };

    // Existing trips get did_start_trip_automatically 0.
    public static final Migration MIGRATION_60_61 = new Migration(60, 61) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `did_start_trip_automatically` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Rebuilds trip to change trip_distance from INTEGER to REAL, leaving every other column as it
    // was.
    public static final Migration MIGRATION_61_62 = new Migration(61,62) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SELECT * copies by position, so trip_old must have the same 26 columns in this exact
            // order. A column added on one side only breaks the insert, and a reordering silently
            // puts values into the wrong columns.
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` RENAME TO 'trip_old'",
                    "CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, " +
                            "`request_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, " +
                            "`device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, " +
                            "`fleet_id` TEXT, `driver_id` TEXT, `trip_distance` REAL NOT NULL, " +
                            "`trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, " +
                            "`dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, " +
                            "`edvr` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, " +
                            "`finished` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, " +
                            "`version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, " +
                            "`source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, " +
                            "`recorder_frame_rate` INTEGER NOT NULL, `duty_type` TEXT NOT NULL, " +
                            "`packages` TEXT NOT NULL, `metadata` TEXT, " +
                            "`did_start_trip_automatically` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`trip_id`))",
                    "INSERT INTO trip " +
                            "SELECT * FROM trip_old",
                    "DROP TABLE IF EXISTS trip_old"
                    );
        }
    };

    // Adds first and last location fields, each defaulting to 0, so existing trips hold zeros
    // until something writes them.
    public static final Migration MIGRATION_62_63 = new Migration(62,63) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `first_location_longitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_latitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_speed` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_hasSpeed` INTEGER NOT NULL DEFAULT 0");
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `first_location_bearing` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_altitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_accuracy` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_timestamp` INTEGER NOT NULL DEFAULT 0");
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `last_location_longitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_latitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_speed` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_hasSpeed` INTEGER NOT NULL DEFAULT 0");
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `last_location_bearing` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_altitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_accuracy` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_timestamp` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // time_zone_id starts NULL on DVR requests, event videos and trips.
    public static final Migration MIGRATION_63_64 = new Migration(63,64) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `time_zone_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `time_zone_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `time_zone_id` TEXT DEFAULT NULL");
        }
    };

    // Single step from 45 to 64. It adds every trip column introduced between those versions and
    // rebuilds trip in the version-64 order. It then assigns per-trip request ids, rebuilds
    // event_video and dvr_request, and creates the wifi and route tables.
    public static final Migration MIGRATION_45_64 = new Migration(45, 64) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Starts with one shared random default, which the loop after the rebuild replaces per
            // trip.
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `request_id` TEXT NOT NULL DEFAULT '" + DeviceUtils.randomAlphanumeric(10) + "'");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `duty_type` TEXT NOT NULL DEFAULT ''");
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `packages` TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE `trip` ADD COLUMN `metadata` TEXT",
                    "ALTER TABLE `trip` ADD COLUMN `did_start_trip_automatically` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_longitude` REAL NOT NULL DEFAULT 0");
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `first_location_latitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_speed` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_hasSpeed` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_bearing` REAL NOT NULL DEFAULT 0");
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `first_location_altitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_accuracy` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `first_location_timestamp` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_longitude` REAL NOT NULL DEFAULT 0");
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `last_location_latitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_speed` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_hasSpeed` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_bearing` REAL NOT NULL DEFAULT 0");
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `last_location_altitude` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_accuracy` REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `last_location_timestamp` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `time_zone_id` TEXT DEFAULT NULL",
                    // temporary table creation for trip table
                    "ALTER TABLE `trip` RENAME TO 'trip_temp'");
            // time_zone_id sits right after time_zone_offset here and in the SELECT below. The two
            // lists must stay aligned because the INSERT names no target columns.
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, " +
                    "`request_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, " +
                    "`device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, " +
                    "`driver_id` TEXT, `trip_distance` REAL NOT NULL, " +
                    "`trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, " +
                    "`dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL," +
                    " `edvr` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, " +
                    "`finished` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, " +
                    "`time_zone_id` TEXT, " +
                    "`version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, " +
                    "`source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, " +
                    "`recorder_frame_rate` INTEGER NOT NULL, `duty_type` TEXT NOT NULL, " +
                    "`packages` TEXT NOT NULL, `metadata` TEXT, " +
                    "`did_start_trip_automatically` INTEGER NOT NULL, " +
                    "`first_location_longitude` REAL NOT NULL, " +
                    "`first_location_latitude` REAL NOT NULL, " +
                    "`first_location_speed` REAL NOT NULL, " +
                    "`first_location_bearing` REAL NOT NULL, " +
                    "`first_location_altitude` REAL NOT NULL, " +
                    "`first_location_accuracy` REAL NOT NULL, " +
                    "`first_location_hasSpeed` INTEGER NOT NULL, " +
                    "`first_location_timestamp` INTEGER NOT NULL, " +
                    "`last_location_longitude` REAL NOT NULL, " +
                    "`last_location_latitude` REAL NOT NULL, " +
                    "`last_location_speed` REAL NOT NULL, " +
                    "`last_location_bearing` REAL NOT NULL, " +
                    "`last_location_altitude` REAL NOT NULL, " +
                    "`last_location_accuracy` REAL NOT NULL, " +
                    "`last_location_hasSpeed` INTEGER NOT NULL, " +
                    "`last_location_timestamp` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`trip_id`))");
            database.execSQL("INSERT OR REPLACE INTO `trip` SELECT trip_id, " +
                    "request_id, " +
                    "update_index, " +
                    "device_id, " +
                    "client_device_id, " +
                    "asset_id, " +
                    "fleet_id, " +
                    "driver_id, " +
                    "trip_distance, " +
                    "trip_start_time, " +
                    "trip_stop_time, " +
                    "dvr, " +
                    "event_count, " +
                    "edvr, " +
                    "time_lapse, " +
                    "finished, " +
                    "time_zone_offset, " +
                    "time_zone_id, " +
                    "version_name, " +
                    "version_id, " +
                    "source_count, " +
                    "collage_mode, " +
                    "recorder_frame_rate, " +
                    "duty_type, " +
                    "packages, " +
                    "metadata " +
                    ",did_start_trip_automatically, " +
                    "first_location_longitude, " +
                    "first_location_latitude, " +
                    "first_location_speed, " +
                    "first_location_bearing, " +
                    "first_location_altitude, " +
                    "first_location_accuracy, " +
                    "first_location_hasSpeed, " +
                    "first_location_timestamp, " +
                    "last_location_longitude, " +
                    "last_location_latitude, " +
                    "last_location_speed, " +
                    "last_location_bearing, " +
                    "last_location_altitude, " +
                    "last_location_accuracy, " +
                    "last_location_hasSpeed, " +
                    "last_location_timestamp " +
                    "FROM 'trip_temp'");
            // trip_temp is dropped before the request-id loop, which then works on the rebuilt
            // trip.
            database.execSQL("DROP TABLE `trip_temp`");

            // Give every trip its own new request id
            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                    database.execSQL("UPDATE `trip` SET request_id = '" + DeviceUtils.randomAlphanumeric(10) + "' WHERE trip_id = '" + tripId + "'");
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            // The rebuild's column lists leave out time_zone_id, so the column is added to
            // dvr_request and event_video only afterwards. Adding it before the rebuild would lose
            // it in the copy.
            rebuildEventVideoAndDvrRequest(database);
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `time_zone_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `time_zone_id` TEXT DEFAULT NULL");

            // Both tables are created empty, and CREATE IF NOT EXISTS leaves an existing one
            // alone.
            database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (`ssid` TEXT NOT NULL, `password` TEXT, `timestamp` INTEGER NOT NULL, `net_id` INTEGER NOT NULL, PRIMARY KEY(`ssid`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `route_file_info` " +
                    "(`trip_id` TEXT NOT NULL, " +
                    "`name` TEXT NOT NULL, " +
                    "`file_index` INTEGER NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`uploaded` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`trip_id`, `file_index`))");
        }
    };

    // Creates client_files keyed by file_id; it starts empty.
    public static final Migration MIGRATION_64_70 = new Migration(64, 70) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `client_files` " +
                    "(`file_id` INTEGER NOT NULL, " +
                    "`upload_status_timestamp` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`file_id`))");
        }
    };

    // Existing lm_file_info rows start this attempt count at 0.
    public static final Migration MIGRATION_70_71 = new Migration(70, 71) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `upload_from_smartcam_attempt_count` INTEGER NOT NULL DEFAULT 0");
        }

    };

    // dvr_request gains a nullable event_index plus timelapse settings. video_quality starts at 10
    // and the timelapse fields at 0. event_video gets the same two timelapse intervals.
    public static final Migration MIGRATION_71_72 = new Migration(71,72) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `dvr_request` ADD COLUMN `event_index` INTEGER",
                    "ALTER TABLE `dvr_request` ADD COLUMN `video_quality` INTEGER NOT NULL DEFAULT 10",
                    "ALTER TABLE `dvr_request` ADD COLUMN `is_timelapse` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `dvr_request` ADD COLUMN `timelapse_capture_interval` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `timelapse_display_interval` REAL NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `timelapse_capture_interval` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `timelapse_display_interval` REAL NOT NULL DEFAULT 0");
        }
    };

    // Reads through every row of the table and discards the result.
    public static void emptyQuery(@NonNull SupportSQLiteDatabase database, String table) {
        // The table name is joined into the SQL unquoted, so callers pass a literal table name. On
        // an empty table the cursor yields nothing and is closed at once.
        Cursor cursor = database.query("SELECT * FROM " + table);
        try {
            // moveToNext returns false after the last row, which ends the loop without any work
            // per row.
            while(cursor.moveToNext()) {}
        } finally {
            cursor.close();
        }
    }

    // Rescales time_zone_offset in trip, dvr_request and event_video by integer division by 60 *
    // 1000, treating the stored value as milliseconds and keeping whole minutes. Example: 19800000
    // becomes 330 and -18000000 becomes -300, while 90000 becomes 1 because Java int division
    // drops the remainder. The step must run only once per file, because values already in minutes
    // would shrink to 0.
    public static final Migration MIGRATION_73_74 = new Migration(73,74) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            // Each table is first walked by emptyQuery and then read again row by row. Updates are
            // matched on that table's key: trip_id here, id for dvr_request, and row_id for
            // event_video.
            emptyQuery(database,"trip");
            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (!cursor.isNull(cursor.getColumnIndex("time_zone_offset"))) {
                        int timeZoneOffset = cursor.getInt(cursor.getColumnIndex("time_zone_offset"));
                        SimpleDateFormat isoFormat = DateUtils.isoFormat;
                        // The quotient goes in as a quoted string, and the column's INTEGER
                        // affinity stores it back as a number.
                        database.execSQL("UPDATE `trip` SET time_zone_offset = '" + timeZoneOffset / (60 * 1000) + "' WHERE trip_id = '" + cursor.getString(cursor.getColumnIndex("trip_id")) + "'");
                    }
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            // dvr_request rows are matched on their id, read back from the cursor as text.
            emptyQuery(database,"dvr_request");
            Cursor cursor1 = database.query("SELECT * FROM dvr_request");
            try {
                cursor1.moveToFirst();
                while (!cursor1.isAfterLast()) {
                    if (!cursor1.isNull(cursor1.getColumnIndex("time_zone_offset"))) {
                        int timeZoneOffset = cursor1.getInt(cursor1.getColumnIndex("time_zone_offset"));
                        SimpleDateFormat isoFormat = DateUtils.isoFormat;
                        database.execSQL("UPDATE `dvr_request` SET time_zone_offset = '" + timeZoneOffset / (60 * 1000) + "' WHERE id = '" + cursor1.getString(cursor1.getColumnIndex("id")) + "'");
                    }
                    cursor1.moveToNext();
                }
            } finally {
                cursor1.close();
            }

            emptyQuery(database,"event_video");
            Cursor cursor2 = database.query("SELECT * FROM event_video");
            try {
                cursor2.moveToFirst();
                while (!cursor2.isAfterLast()) {
                    if (!cursor2.isNull(cursor2.getColumnIndex("time_zone_offset"))) {
                        int timeZoneOffset = cursor2.getInt(cursor2.getColumnIndex("time_zone_offset"));
                        SimpleDateFormat isoFormat = DateUtils.isoFormat;
                        // event_video rows are matched on row_id, which has been its primary key
                        // since 19→20.
                        database.execSQL("UPDATE `event_video` SET time_zone_offset = '" + timeZoneOffset / (60 * 1000) + "' WHERE row_id = '" + cursor2.getString(cursor2.getColumnIndex("row_id")) + "'");
                    }
                    cursor2.moveToNext();
                }
            } finally {
                cursor2.close();
            }
        }

    };

    // Rewrites each trip's packages text through DeviceUtils.csvToJsonArray, and the returned text
    // is placed between single quotes in the UPDATE. Room runs this step from 72, before 73→74,
    // even though it appears later in the class.
    public static final Migration MIGRATION_72_73 = new Migration(72, 73) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            emptyQuery(database, "trip");

            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                    database.execSQL("UPDATE `trip` SET packages = '" + DeviceUtils.csvToJsonArray(cursor.getString(cursor.getColumnIndex("packages"))) + "' WHERE trip_id = '" + tripId + "'");
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        };
    // Existing event videos get type 'sideBySide' and picture_in_picture_type 'road'.
    public static final Migration MIGRATION_74_80 = new Migration(74, 80) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                database.execSQL("ALTER TABLE `event_video` ADD COLUMN `type` TEXT NOT NULL DEFAULT 'sideBySide'");
                database.execSQL("ALTER TABLE `event_video` ADD COLUMN `picture_in_picture_type` TEXT NOT NULL DEFAULT 'road'");
            }
    };

        // notification_token starts NULL on trips, and allow_only_direct_upload starts at 0 on
        // lm_file_info.
        public static final Migration MIGRATION_80_81 = new Migration(80, 81) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                database.execSQL("ALTER TABLE `trip` ADD COLUMN `notification_token` TEXT DEFAULT NULL");

                database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `allow_only_direct_upload` INTEGER NOT NULL DEFAULT 0");
            }
        };

    // dvr_request takes the same two defaults event_video received at 74→80, with the type column
    // named video_type.
    public static final Migration MIGRATION_81_82 = new Migration(81, 82) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `video_type` TEXT NOT NULL DEFAULT 'sideBySide'");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `picture_in_picture_type` TEXT NOT NULL DEFAULT 'road'");
        }
    };

    // camera_type is NOT NULL, so existing trips receive the fixed default text. The plan column
    // is nullable and starts NULL.
    public static final Migration MIGRATION_82_83 = new Migration(82, 83) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `camera_type` TEXT NOT NULL DEFAULT 'RIDECAM'");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `ridecam_plus_plan` TEXT");
        }
    };

    public static final Migration MIGRATION_83_84 = new Migration(83, 84) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip_metadata` ADD COLUMN `should_upload_post_upload_stats` INTEGER NOT NULL DEFAULT 0");
            // Seeds the new flag from should_upload, so each existing row keeps the same value in
            // both columns; a row with should_upload 1 gets 1.
            database.execSQL("UPDATE `trip_metadata` SET should_upload_post_upload_stats = should_upload");
        }
    };

    // Creates downloaded_software keyed by software_id; it starts empty.
    public static final Migration MIGRATION_84_85 = new Migration(84, 85) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `downloaded_software` (`software_id` TEXT NOT NULL, `semver` TEXT, `device_model` TEXT, `download_link` TEXT, `created_at` TEXT, `globally_approved` INTEGER NOT NULL, `approved_at` TEXT, `file_path` TEXT, PRIMARY KEY(`software_id`))");
        }
    };

    // ignition_id starts NULL and ignition_trip_index starts at 0 on trips.
    public static final Migration MIGRATION_85_86 = new Migration(85, 86) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `ignition_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `ignition_trip_index` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Adds source_type and file_index to lm_file_info. It also creates an empty language_pack
    // table keyed by language_code and an empty custom_audio_alert table with an autoincrement id.
    public static final Migration MIGRATION_86_87 = new Migration(86, 87) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `lm_file_info` ADD COLUMN `source_type` TEXT DEFAULT NULL",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `file_index` INTEGER NOT NULL DEFAULT 0",
                    "CREATE TABLE IF NOT EXISTS `language_pack` (`language_code` TEXT NOT NULL, `audio_files_modified_timestamp` INTEGER NOT NULL, `audio_files_requested_timestamp` INTEGER NOT NULL, `audio_files_downloaded` INTEGER NOT NULL, PRIMARY KEY(`language_code`))",
                    "CREATE TABLE IF NOT EXISTS `custom_audio_alert` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` TEXT NOT NULL, `language_code` TEXT NOT NULL, `description` TEXT, `cloud_file_name` TEXT, `local_file_path` TEXT)");
        }
    };

    // Upload size and timing counters start at 0, and request_type on dvr_request starts as empty
    // text.
    public static final Migration MIGRATION_87_88 = new Migration(87, 88) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `lm_file_info` ADD COLUMN `file_size` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `time_taken_for_upload` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `total_data_uploaded_size` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `lm_file_info` ADD COLUMN `total_time_taken_for_upload` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `request_type` TEXT NOT NULL DEFAULT ''");
        }
    };

    public static final Migration MIGRATION_88_95 = new Migration(88, 95) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            // Replaces the numeric trip_event flag with text in type: 1 becomes 'trip', 0 becomes
            // 'independent', and any other value keeps the empty default.
            SqlUtils.execAllSql(database, "ALTER TABLE `events` ADD COLUMN `type` TEXT NOT NULL DEFAULT ''",
                    "UPDATE `events` SET type = 'trip' WHERE trip_event = 1",
                    "UPDATE `events` SET type = 'independent' WHERE trip_event = 0",
                    "ALTER TABLE `events` RENAME TO 'events_old'");

            // The rebuilt events table has no trip_event column, so the flag disappears once
            // events_old is dropped; type must be filled before that point. dvr_request then gets
            // timestamp 0.
            SqlUtils.execAllSql(database,"CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, `type` TEXT NOT NULL, `is_public` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))",
                    "INSERT OR REPLACE INTO events (`event_id`, `name`, `value`, `device_id`, `timestamp`, `trip_id`, `event_index`, `type`, `is_public`, `priority`, `uploaded`) SELECT `event_id`, `name`, `value`, `device_id`, `timestamp`, `trip_id`, `event_index`, `type`, `is_public`, `priority`, `uploaded` FROM events_old",
                    "DROP TABLE `events_old`",
                    "ALTER TABLE `dvr_request` ADD COLUMN `timestamp` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Status columns for primary and secondary files start at -1. Secondary resolution, bitrate
    // and quality start at 0.
    public static final Migration MIGRATION_95_96 = new Migration(95, 96) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `dvr_request` ADD COLUMN `secondary_file_name` TEXT DEFAULT NULL",
                    "ALTER TABLE `dvr_request` ADD COLUMN `primary_file_status` INTEGER NOT NULL DEFAULT '-1'",
                    "ALTER TABLE `dvr_request` ADD COLUMN `secondary_file_status` INTEGER NOT NULL DEFAULT '-1'",
                    "ALTER TABLE `dvr_request` ADD COLUMN `secondary_file_resolutionId` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `secondary_file_bitrate` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `secondary_file_video_quality` INTEGER NOT NULL DEFAULT '0'");
        }
    };

    // Creates snapshots, taking a file at 96 to 98 in one step.
    public static final Migration MIGRATION_96_98 = new Migration(96, 98) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `event_type` TEXT, `sequence_id` TEXT NOT NULL, `fleet_id` TEXT, `trip_id` TEXT, `driver_id` TEXT, `timestamp` INTEGER NOT NULL, `ignition_status` INTEGER NOT NULL, `distance` REAL, `location_longitude` REAL NOT NULL, `location_latitude` REAL NOT NULL, `location_speed` REAL NOT NULL, `location_bearing` REAL NOT NULL, `location_altitude` REAL NOT NULL, `location_accuracy` REAL NOT NULL, `location_hasSpeed` INTEGER NOT NULL, `location_timestamp` INTEGER NOT NULL)");
        }
    };

    public static final Migration MIGRATION_97_98 = new Migration(97, 98) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // A file at 97 drops snapshots along with all its rows and recreates the version-98
            // layout, so its stored snapshots are lost.
            database.execSQL("DROP TABLE `snapshots`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `event_type` TEXT, `sequence_id` TEXT NOT NULL, `fleet_id` TEXT, `trip_id` TEXT, `driver_id` TEXT, `timestamp` INTEGER NOT NULL, `ignition_status` INTEGER NOT NULL, `distance` REAL, `location_longitude` REAL NOT NULL, `location_latitude` REAL NOT NULL, `location_speed` REAL NOT NULL, `location_bearing` REAL NOT NULL, `location_altitude` REAL NOT NULL, `location_accuracy` REAL NOT NULL, `location_hasSpeed` INTEGER NOT NULL, `location_timestamp` INTEGER NOT NULL)");

        }
    };

    // Saved access points start with deleted 0.
    public static final Migration MIGRATION_98_99 = new Migration(98, 99) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `wifi_access_points` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT '0'");
        }
    };

    // Existing snapshots start with asset_id NULL.
    public static final Migration MIGRATION_99_100 = new Migration(99, 100) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `snapshots` ADD COLUMN `asset_id` TEXT DEFAULT NULL");
        }
    };

    // Creates trip_stats keyed by tripId. It holds nullable per-detector frame counts and
    // per-event counts and durations, plus NOT NULL totals, and starts empty.
    public static final Migration MIGRATION_100_105 = new Migration(100, 105) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip_stats` (`tripId` " +
                    "TEXT NOT NULL DEFAULT '', `startTimeUTC` INTEGER NOT NULL," +
                    "`endTimeUTC` INTEGER NOT NULL," +
                    "`snpeCoarseDetection_framesRequired` INTEGER , " +
                    "`snpeCoarseDetection_framesProcessed` INTEGER ," +
                    "`snpeSpeedSignDetection_framesRequired` INTEGER , " +
                    "`snpeSpeedSignDetection_framesProcessed` INTEGER ," +
                    "`snpeStopSignDetection_framesRequired` INTEGER , " +
                    "`snpeStopSignDetection_framesProcessed` INTEGER ," +
                    "`snpeLaneDetection_framesRequired` INTEGER , " +
                    "`snpeLaneDetection_framesProcessed` INTEGER ," +
                    "`snpeTailGatingDetection_framesRequired` INTEGER , " +
                    "`snpeTailGatingDetection_framesProcessed` INTGER ," +
                    "`snpeFaceDetection_framesRequired` INTEGER , " +
                    "`snpeFaceDetection_framesProcessed` INTEGER , " +
                    "`snpePoseDetection_framesRequired` INTEGER , " +
                    "`snpePoseDetection_framesProcessed` INTEGER , " +
                    "`cpuAllSignDetection_framesRequired` INTEGER , " +
                    "`cpuAllSignDetection_framesProcessed` INTEGER , " +
                    "`cpuTgAndLaneDetection_framesRequired` INTEGER , " +
                    "`cpuTgAndLaneDetection_framesProcessed` INTEGER , " +
                    "`cpuFaceDetection_framesRequired` INTEGER , " +
                    "`cpuFaceDetection_framesProcessed` INTEGER , " +
                    "`cpuPoseDetection_framesRequired` INTEGER , " +
                    "`cpuPoseDetection_framesProcessed` INTEGER , " +
                    "`speedSignViolation_eventCount` INTEGER , " +
                    "`speedSignViolation_monitoringDuration` INTEGER , " +
                    "`stopSignViolation_eventCount` INTEGER , " +
                    "`stopSignViolation_monitoringDuration` INTEGER , " +
                    "`upperSpeedLimitViolation_eventCount` INTEGER , " +
                    "`upperSpeedLimitViolation_monitoringDuration` INTEGER , " +
                    "`laneDrift_eventCount` INTEGER , " +
                    "`laneDrift_monitoringDuration` INTEGER , " +
                    "`laneDeparture_eventCount` INTEGER , " +
                    "`laneDeparture_monitoringDuration` INTEGER , " +
                    "`tailGating_eventCount` INTEGER , " +
                    "`tailGating_monitoringDuration` INTEGER , " +
                    "`cornering_eventCount` INTEGER , " +
                    "`cornering_monitoringDuration` INTEGER , " +
                    "`hardBraking_eventCount` INTEGER , " +
                    "`hardBraking_monitoringDuration` INTEGER , " +
                    "`harshAcceleration_eventCount` INTEGER , " +
                    "`harshAcceleration_monitoringDuration` INTEGER , " +
                    "`distraction_eventCount` INTEGER , " +
                    "`distraction_monitoringDuration` INTEGER , " +
                    "`anomalies_eventCount` INTEGER , " +
                    "`anomalies_monitoringDuration` INTEGER , " +
                    "`customEventsCount` INTEGER NOT NULL , " +
                    "`noOfRoadFramesPreviewed` INTEGER NOT NULL, " +
                    "`noOfDriverFramesPreviewed` INTEGER NOT NULL , " +
                    "`noOfRoadFramesSkippedByFpsCap` INTEGER NOT NULL , " +
                    "`noOfDriverFramesSkippedByFpsCap` INTEGER NOT NULL, " +
                    "`noOfFramesRecorded` INTEGER NOT NULL , " +
                    "`dataSize` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`tripId`))");

            // Also adds overrides_file_path, starting NULL, to tile_info, and network_usage_tag,
            // starting at 0, to lm_file_info.
            database.execSQL("ALTER TABLE `tile_info` ADD COLUMN `overrides_file_path` TEXT " +
                    "DEFAULT NULL");

            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `network_usage_tag` " +
                    "INTEGER NOT NULL DEFAULT 0");

        }
    };

    public static final Migration MIGRATION_105_106 = new Migration(105, 106) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Drops snapshots with every stored row and recreates it without fleet_id, driver_id
            // and asset_id.
            database.execSQL("DROP TABLE `snapshots`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `event_type` TEXT, `sequence_id` TEXT NOT NULL, `trip_id` TEXT, `timestamp` INTEGER NOT NULL, `ignition_status` INTEGER NOT NULL, `distance` REAL, `location_longitude` REAL NOT NULL, `location_latitude` REAL NOT NULL, `location_speed` REAL NOT NULL, `location_bearing` REAL NOT NULL, `location_altitude` REAL NOT NULL, `location_accuracy` REAL NOT NULL, `location_hasSpeed` INTEGER NOT NULL, `location_timestamp` INTEGER NOT NULL)");
        }
    };

    // Recorded files and trips get resolution ids defaulting to 2, and recorded files get
    // stream_type 0. event_video gets a nullable secondary stream file id.
    public static final Migration MIGRATION_106_115 = new Migration(106, 115) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `recorded_files` ADD COLUMN `resolutionId` INTEGER NOT NULL DEFAULT 2",
                    "ALTER TABLE `recorded_files` ADD COLUMN `stream_type` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip` ADD COLUMN `dvr_resolution_id_primary` INTEGER NOT NULL DEFAULT 2",
                    "ALTER TABLE `trip` ADD COLUMN `dvr_resolution_id_secondary` INTEGER NOT NULL DEFAULT 2");

            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `stream_file_id_secondary` TEXT DEFAULT NULL");

            // driver_language_code is keyed by the pair fleet_id and driver_id, giving one row per
            // driver within a fleet; deleted starts at 0.
            database.execSQL("CREATE TABLE IF NOT EXISTS `driver_language_code` (`fleet_id` TEXT NOT NULL, `driver_id` TEXT NOT NULL, `language_code` TEXT NOT NULL, `driver_language_updated_timestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL DEFAULT '0',  PRIMARY KEY('fleet_id','driver_id'))");
        }
    };

    // Adds live-streaming and cancellation fields to dvr_request. Only live_streaming_max_duration
    // is NOT NULL, and it starts at 0.
    public static final Migration MIGRATION_115_116 = new Migration(115, 116) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `dvr_request` ADD COLUMN `internal_message` TEXT",
                    "ALTER TABLE `dvr_request` ADD COLUMN `cancelled_reason` INTEGER",
                    "ALTER TABLE `dvr_request` ADD COLUMN `live_streaming_request_id` TEXT",
                    "ALTER TABLE `dvr_request` ADD COLUMN `live_streaming_max_duration` INTEGER NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `live_stream_name` TEXT");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `live_stream_aws_region` TEXT");
        }
    };

    public static final Migration MIGRATION_116_117 = new Migration(116, 117) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Rebuilds trip_stats without dataSize and noOfFramesRecorded, copying the other
            // columns by name, and then adds the new totals. trip_stats_old is kept until the loop
            // below has carried the two dropped values across.
            SqlUtils.execAllSql(database, "ALTER TABLE `trip_stats` RENAME TO `trip_stats_old`",
                    "CREATE TABLE IF NOT EXISTS `trip_stats` (`tripId` TEXT NOT NULL DEFAULT '', `startTimeUTC` INTEGER NOT NULL DEFAULT 0,`endTimeUTC` INTEGER NOT NULL, `snpeCoarseDetection_framesRequired` INTEGER , `snpeCoarseDetection_framesProcessed` INTEGER ,`snpeSpeedSignDetection_framesRequired` INTEGER , `snpeSpeedSignDetection_framesProcessed` INTEGER ,`snpeStopSignDetection_framesRequired` INTEGER , `snpeStopSignDetection_framesProcessed` INTEGER ,`snpeLaneDetection_framesRequired` INTEGER , `snpeLaneDetection_framesProcessed` INTEGER ,`snpeTailGatingDetection_framesRequired` INTEGER , `snpeTailGatingDetection_framesProcessed` INTGER ,`snpeFaceDetection_framesRequired` INTEGER , `snpeFaceDetection_framesProcessed` INTEGER , `snpePoseDetection_framesRequired` INTEGER , `snpePoseDetection_framesProcessed` INTEGER , `cpuAllSignDetection_framesRequired` INTEGER , `cpuAllSignDetection_framesProcessed` INTEGER , `cpuTgAndLaneDetection_framesRequired` INTEGER , `cpuTgAndLaneDetection_framesProcessed` INTEGER , `cpuFaceDetection_framesRequired` INTEGER , `cpuFaceDetection_framesProcessed` INTEGER , `cpuPoseDetection_framesRequired` INTEGER , `cpuPoseDetection_framesProcessed` INTEGER , `speedSignViolation_eventCount` INTEGER , `speedSignViolation_monitoringDuration` INTEGER , `stopSignViolation_eventCount` INTEGER , `stopSignViolation_monitoringDuration` INTEGER , `upperSpeedLimitViolation_eventCount` INTEGER , `upperSpeedLimitViolation_monitoringDuration` INTEGER , `laneDrift_eventCount` INTEGER , `laneDrift_monitoringDuration` INTEGER , `laneDeparture_eventCount` INTEGER , `laneDeparture_monitoringDuration` INTEGER , `tailGating_eventCount` INTEGER , `tailGating_monitoringDuration` INTEGER , `cornering_eventCount` INTEGER , `cornering_monitoringDuration` INTEGER , `hardBraking_eventCount` INTEGER , `hardBraking_monitoringDuration` INTEGER , `harshAcceleration_eventCount` INTEGER , `harshAcceleration_monitoringDuration` INTEGER , `distraction_eventCount` INTEGER , `distraction_monitoringDuration` INTEGER , `anomalies_eventCount` INTEGER , `anomalies_monitoringDuration` INTEGER , `customEventsCount` INTEGER NOT NULL DEFAULT 0, `noOfRoadFramesPreviewed` INTEGER NOT NULL DEFAULT 0, `noOfDriverFramesPreviewed` INTEGER NOT NULL DEFAULT 0, `noOfRoadFramesSkippedByFpsCap` INTEGER NOT NULL DEFAULT 0, `noOfDriverFramesSkippedByFpsCap` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`tripId`))",
                    "INSERT OR REPLACE INTO trip_stats(`tripId`, `startTimeUTC`, `endTimeUTC`, `snpeCoarseDetection_framesRequired`, `snpeCoarseDetection_framesProcessed`, `snpeSpeedSignDetection_framesRequired`, `snpeSpeedSignDetection_framesProcessed`, `snpeStopSignDetection_framesRequired`, `snpeStopSignDetection_framesProcessed`, `snpeLaneDetection_framesRequired`, `snpeLaneDetection_framesProcessed`, `snpeTailGatingDetection_framesRequired`, `snpeTailGatingDetection_framesProcessed`, `snpeFaceDetection_framesRequired`, `snpeFaceDetection_framesProcessed`, `snpePoseDetection_framesRequired`, `snpePoseDetection_framesProcessed`, `cpuAllSignDetection_framesRequired`, `cpuAllSignDetection_framesProcessed`, `cpuTgAndLaneDetection_framesRequired`, `cpuTgAndLaneDetection_framesProcessed`, `cpuFaceDetection_framesRequired`, `cpuFaceDetection_framesProcessed`, `cpuPoseDetection_framesRequired`, `cpuPoseDetection_framesProcessed`, `speedSignViolation_eventCount`, `speedSignViolation_monitoringDuration`, `stopSignViolation_eventCount`, `stopSignViolation_monitoringDuration`, `upperSpeedLimitViolation_eventCount`, `upperSpeedLimitViolation_monitoringDuration`, `laneDrift_eventCount`, `laneDrift_monitoringDuration`, `laneDeparture_eventCount`, `laneDeparture_monitoringDuration`, `tailGating_eventCount`, `tailGating_monitoringDuration`, `cornering_eventCount`, `cornering_monitoringDuration`, `hardBraking_eventCount`, `hardBraking_monitoringDuration`, `harshAcceleration_eventCount`, `harshAcceleration_monitoringDuration`, `distraction_eventCount`, `distraction_monitoringDuration`, `anomalies_eventCount`, `anomalies_monitoringDuration`, `customEventsCount`, `noOfRoadFramesPreviewed`, `noOfDriverFramesPreviewed`, `noOfRoadFramesSkippedByFpsCap`, `noOfDriverFramesSkippedByFpsCap`) SELECT `tripId`, `startTimeUTC`, `endTimeUTC`, `snpeCoarseDetection_framesRequired`, `snpeCoarseDetection_framesProcessed`, `snpeSpeedSignDetection_framesRequired`, `snpeSpeedSignDetection_framesProcessed`, `snpeStopSignDetection_framesRequired`, `snpeStopSignDetection_framesProcessed`, `snpeLaneDetection_framesRequired`, `snpeLaneDetection_framesProcessed`, `snpeTailGatingDetection_framesRequired`, `snpeTailGatingDetection_framesProcessed`, `snpeFaceDetection_framesRequired`, `snpeFaceDetection_framesProcessed`, `snpePoseDetection_framesRequired`, `snpePoseDetection_framesProcessed`, `cpuAllSignDetection_framesRequired`, `cpuAllSignDetection_framesProcessed`, `cpuTgAndLaneDetection_framesRequired`, `cpuTgAndLaneDetection_framesProcessed`, `cpuFaceDetection_framesRequired`, `cpuFaceDetection_framesProcessed`, `cpuPoseDetection_framesRequired`, `cpuPoseDetection_framesProcessed`, `speedSignViolation_eventCount`, `speedSignViolation_monitoringDuration`, `stopSignViolation_eventCount`, `stopSignViolation_monitoringDuration`, `upperSpeedLimitViolation_eventCount`, `upperSpeedLimitViolation_monitoringDuration`, `laneDrift_eventCount`, `laneDrift_monitoringDuration`, `laneDeparture_eventCount`, `laneDeparture_monitoringDuration`, `tailGating_eventCount`, `tailGating_monitoringDuration`, `cornering_eventCount`, `cornering_monitoringDuration`, `hardBraking_eventCount`, `hardBraking_monitoringDuration`, `harshAcceleration_eventCount`, `harshAcceleration_monitoringDuration`, `distraction_eventCount`, `distraction_monitoringDuration`, `anomalies_eventCount`, `anomalies_monitoringDuration`, `customEventsCount`, `noOfRoadFramesPreviewed`, `noOfDriverFramesPreviewed`, `noOfRoadFramesSkippedByFpsCap`, `noOfDriverFramesSkippedByFpsCap` FROM trip_stats_old",
                    "ALTER TABLE `trip_stats` ADD COLUMN `totalDataSize` INTEGER NOT NULL DEFAULT 0");
            // secondaryVideoDataSize and secondaryFramesRecorded are TEXT, unlike their INTEGER
            // primary counterparts.
            SqlUtils.execAllSql(database, "ALTER TABLE `trip_stats` ADD COLUMN `totalNoOfFramesRecorded` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip_stats` ADD COLUMN `primaryVideoDataSize` INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE `trip_stats` ADD COLUMN `secondaryVideoDataSize` TEXT",
                    "ALTER TABLE `trip_stats` ADD COLUMN `primaryFramesRecorded` INTEGER NOT NULL DEFAULT 0");

            SqlUtils.execAllSql(database, "ALTER TABLE `trip_stats` ADD COLUMN `secondaryFramesRecorded` TEXT",
                    "ALTER TABLE `trip_stats` ADD COLUMN `snpeFaceLandMarkDetection_framesRequired` INTEGER",
                    "ALTER TABLE `trip_stats` ADD COLUMN `snpeFaceLandMarkDetection_framesProcessed` INTEGER",
                    "ALTER TABLE `trip_stats` ADD COLUMN `snpeDrowsinessDetection_framesRequired` INTEGER");

            SqlUtils.execAllSql(database, "ALTER TABLE `trip_stats` ADD COLUMN `snpeDrowsinessDetection_framesProcessed` INTEGER",
                    "ALTER TABLE `trip_stats` ADD COLUMN `snpeWhyDistractionDetection_framesRequired` INTEGER",
                    "ALTER TABLE `trip_stats` ADD COLUMN `snpeWhyDistractionDetection_framesProcessed` INTEGER",
                    "ALTER TABLE `trip_stats` ADD COLUMN `drowsiness_eventCount` INTEGER");

            database.execSQL("ALTER TABLE `trip_stats` ADD COLUMN `drowsiness_monitoringDuration` INTEGER");
            database.execSQL("ALTER TABLE `trip_stats` ADD COLUMN `whyDistraction_eventCount` INTEGER");
            database.execSQL("ALTER TABLE `trip_stats` ADD COLUMN `whyDistraction_monitoringDuration` INTEGER");
            // Every tripId read here was copied into the new table above, so each UPDATE finds its
            // row.
            Cursor cursor = database.query("Select * from trip_stats_old");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Example: an old row with dataSize 5000000 and noOfFramesRecorded 9000 sets
                    // totalDataSize 5000000 and totalNoOfFramesRecorded 9000 on the same tripId.
                    // The columns' INTEGER affinity stores the quoted values as numbers.
                    database.execSQL("UPDATE `trip_stats` SET totalDataSize = '" + cursor.getLong(cursor.getColumnIndex("dataSize")) + "', totalNoOfFramesRecorded ='" + cursor.getInt(cursor.getColumnIndex("noOfFramesRecorded")) + "' WHERE tripId = '" + cursor.getString(cursor.getColumnIndex("tripId")) + "'");
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
            // Dropped only after the copy loop has finished reading it.
            database.execSQL("DROP TABLE `trip_stats_old`");
        }
    };

    // Existing trips start with division NULL.
    public static final Migration MIGRATION_117_118 = new Migration(117, 118) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `division` TEXT DEFAULT NULL");
        }
    };

    // Frame-rate columns default to 10 on trips, event videos and DVR requests.
    public static final Migration MIGRATION_118_119 = new Migration(118, 119) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `trip` ADD COLUMN `recorder_frame_rate_secondary` " +
                            "INTEGER NOT NULL DEFAULT '10'", "ALTER TABLE `event_video` ADD COLUMN " +
                            "`frame_rate` INTEGER NOT NULL DEFAULT '10'", "ALTER TABLE `dvr_request` " +
                            "ADD COLUMN `frame_rate_id` INTEGER NOT NULL DEFAULT '10'",
                    "ALTER TABLE `dvr_request` ADD COLUMN `secondary_file_frame_rate_id` INTEGER " +
                            "NOT NULL DEFAULT '10'");
            // Adds nullable file-name columns to dvr_request, lm_file_info and route_file_info,
            // all starting NULL.
            SqlUtils.execAllSql(database, "ALTER TABLE `dvr_request` ADD COLUMN `s3_file_name` TEXT DEFAULT NULL",
                    "ALTER TABLE `dvr_request` ADD COLUMN `secondary_s3_file_name` TEXT DEFAULT " +
                            "NULL", "ALTER TABLE `dvr_request` ADD COLUMN `acc_s3_file_name` TEXT " +
                            "DEFAULT NULL", "ALTER TABLE `lm_file_info` ADD COLUMN `s3_file_name` " +
                            "TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `route_file_info` ADD COLUMN `s3_file_name` TEXT " +
                    "DEFAULT NULL");

        }
    };

    // Creates push_notification, then splits trip_stats into dvrStats, eventSummaryStats and an
    // empty enginePerformanceStats. It copies by column name from the renamed trip_stats_temp and
    // then drops it, so no trip_stats table remains afterwards.
    public static final Migration MIGRATION_119_120 = new Migration(119, 120) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // last_acc_upload_status starts at -1. trip_stats is renamed before the new tables are
            // filled from it.
            SqlUtils.execAllSql(database, "CREATE TABLE IF NOT EXISTS `push_notification` (`notification_id` TEXT NOT NULL, `class` TEXT NOT NULL, `object` TEXT NOT NULL, `status` TEXT NOT NULL, `message` TEXT, `reply_retry_count` INTEGER NOT NULL, `last_updated_status` TEXT, `time_stamp` INTEGER NOT NULL, `num_of_attempts` INTEGER NOT NULL, PRIMARY KEY(`notification_id`))", "ALTER TABLE `dvr_request` ADD COLUMN `last_acc_upload_status` INTEGER NOT NULL DEFAULT '-1'",
                    "ALTER TABLE `trip_stats` RENAME TO `trip_stats_temp`", "CREATE TABLE IF NOT EXISTS `dvrStats` (`tripId` TEXT NOT NULL, `noOfRoadFramesPreviewed` INTEGER NOT NULL DEFAULT 0, `noOfDriverFramesPreviewed` INTEGER NOT NULL DEFAULT 0, `totalNoOfFramesRecorded` INTEGER NOT NULL DEFAULT 0, `primaryFramesRecorded` INTEGER NOT NULL DEFAULT 0, `secondaryFramesRecorded` TEXT, `noOfRoadFramesSkippedByFpsCap` INTEGER NOT NULL DEFAULT 0, `noOfDriverFramesSkippedByFpsCap` INTEGER NOT NULL DEFAULT 0, `totalDataSize` INTEGER NOT NULL DEFAULT 0, `primaryVideoDataSize` INTEGER NOT NULL DEFAULT 0, `secondaryVideoDataSize` TEXT, PRIMARY KEY(`tripId`))");
            // dvrStats gets one row per tripId holding the recording counters and sizes.
            SqlUtils.execAllSql(database, "INSERT OR REPLACE INTO `dvrStats` SELECT tripId, noOfRoadFramesPreviewed, noOfDriverFramesPreviewed, totalNoOfFramesRecorded, primaryFramesRecorded, secondaryFramesRecorded, noOfRoadFramesSkippedByFpsCap, noOfDriverFramesSkippedByFpsCap, totalDataSize, primaryVideoDataSize, secondaryVideoDataSize FROM `trip_stats_temp`", "CREATE TABLE IF NOT EXISTS `eventSummaryStats` (`tripId` TEXT NOT NULL, `speedSignViolation_monitoringDuration` INTEGER, `speedSignViolation_eventCount` INTEGER, `stopSignViolation_monitoringDuration` INTEGER, `stopSignViolation_eventCount` INTEGER, `upperSpeedLimitViolation_monitoringDuration` INTEGER, `upperSpeedLimitViolation_eventCount` INTEGER, `laneDrift_monitoringDuration` INTEGER, `laneDrift_eventCount` INTEGER, `laneDeparture_monitoringDuration` INTEGER, `laneDeparture_eventCount` INTEGER, `tailGating_monitoringDuration` INTEGER, `tailGating_eventCount` INTEGER, `cornering_monitoringDuration` INTEGER, `cornering_eventCount` INTEGER, `hardBraking_monitoringDuration` INTEGER, `hardBraking_eventCount` INTEGER, `harshAcceleration_monitoringDuration` INTEGER, `harshAcceleration_eventCount` INTEGER, `distraction_monitoringDuration` INTEGER, `distraction_eventCount` INTEGER, `drowsiness_monitoringDuration` INTEGER, `drowsiness_eventCount` INTEGER, `whyDistraction_monitoringDuration` INTEGER, `whyDistraction_eventCount` INTEGER, `anomalies_monitoringDuration` INTEGER, `anomalies_eventCount` INTEGER, `customEventsCount` INTEGER NOT NULL, PRIMARY KEY(`tripId`))");
            // eventSummaryStats takes one row per tripId. enginePerformanceStats is only created:
            // minProcessingTime defaults to 2147483647, which is Integer.MAX_VALUE, and
            // maxProcessingTime to -1.
            SqlUtils.execAllSql(database, "INSERT OR REPLACE INTO `eventSummaryStats` SELECT tripId, `speedSignViolation_monitoringDuration`, `speedSignViolation_eventCount`, `stopSignViolation_monitoringDuration`, `stopSignViolation_eventCount`, `upperSpeedLimitViolation_monitoringDuration`, `upperSpeedLimitViolation_eventCount`, `laneDrift_monitoringDuration`, `laneDrift_eventCount`, `laneDeparture_monitoringDuration`, `laneDeparture_eventCount`, `tailGating_monitoringDuration`, `tailGating_eventCount`, `cornering_monitoringDuration`, `cornering_eventCount`, `hardBraking_monitoringDuration`, `hardBraking_eventCount`, `harshAcceleration_monitoringDuration`, `harshAcceleration_eventCount`, `distraction_monitoringDuration`, `distraction_eventCount`, `drowsiness_monitoringDuration`, `drowsiness_eventCount`, `whyDistraction_monitoringDuration`, `whyDistraction_eventCount`, `anomalies_monitoringDuration`, `anomalies_eventCount`, customEventsCount FROM `trip_stats_temp`", "CREATE TABLE IF NOT EXISTS `enginePerformanceStats` (`tripId` TEXT NOT NULL, `engineName` TEXT NOT NULL, `averageProcessingTime` INTEGER NOT NULL DEFAULT 0, `maxProcessingTime` INTEGER NOT NULL DEFAULT -1, `minProcessingTime` INTEGER NOT NULL DEFAULT 2147483647, `zeroMeanVarOfProcessingTime` INTEGER NOT NULL DEFAULT 0, `varOfProcessingTime` INTEGER NOT NULL DEFAULT 0, `framesProcessed` INTEGER NOT NULL DEFAULT 0, `framesRequired` INTEGER NOT NULL DEFAULT 0, `timeHistogram` TEXT NOT NULL, PRIMARY KEY(`tripId`, `engineName`))");
            // trip_stats_temp is dropped only after both copies.
            database.execSQL("DROP TABLE `trip_stats_temp`");
            // Existing event videos get generation_type 'video'.
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `generation_type` TEXT NOT NULL DEFAULT 'video'");

            // dvrStats is walked once before its two new columns are added. The primary count
            // starts at 0, and the secondary one, which is TEXT, starts at NULL.
            emptyQuery(database, "dvrStats");

            database.execSQL("ALTER TABLE `dvrStats` ADD COLUMN `totalFramesAboveAcceptableFramerateForPrimaryVideo` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `dvrStats` ADD COLUMN `totalFramesAboveAcceptableFramerateForSecondaryVideo` TEXT");
        }
    };

    // Adds nullable request, reply and action fields to push_notification, and a nullable
    // notification_id to lm_file_info.
    public static final Migration MIGRATION_120_121 = new Migration(120, 121) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SqlUtils.execAllSql(database, "ALTER TABLE `push_notification` ADD COLUMN `request_data` TEXT DEFAULT NULL","ALTER TABLE `push_notification` ADD COLUMN `reply_data` TEXT DEFAULT NULL","ALTER TABLE `push_notification` ADD COLUMN `request_action` TEXT DEFAULT NULL", "ALTER TABLE `lm_file_info` ADD COLUMN `notification_id` TEXT DEFAULT NULL");
        }
    };

    public static final Migration MIGRATION_121_122 = new Migration(121, 122) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Empties dvrStats and adds driver_name to trip. It then rebuilds eventSummaryStats
            // without the whyDistraction columns, whose values are lost with eventStatsTemp.
            SqlUtils.execAllSql(database, "DELETE FROM 'dvrStats'", "ALTER TABLE 'trip' ADD COLUMN 'driver_name' TEXT DEFAULT NULL", "ALTER TABLE `eventSummaryStats` RENAME TO `eventStatsTemp`", "CREATE TABLE IF NOT EXISTS `eventSummaryStats` (`tripId` TEXT NOT NULL, `speedSignViolation_monitoringDuration` INTEGER, `speedSignViolation_eventCount` INTEGER, `stopSignViolation_monitoringDuration` INTEGER, `stopSignViolation_eventCount` INTEGER, `upperSpeedLimitViolation_monitoringDuration` INTEGER, `upperSpeedLimitViolation_eventCount` INTEGER, `laneDrift_monitoringDuration` INTEGER, `laneDrift_eventCount` INTEGER, `laneDeparture_monitoringDuration` INTEGER, `laneDeparture_eventCount` INTEGER, `tailGating_monitoringDuration` INTEGER, `tailGating_eventCount` INTEGER, `cornering_monitoringDuration` INTEGER, `cornering_eventCount` INTEGER, `hardBraking_monitoringDuration` INTEGER, `hardBraking_eventCount` INTEGER, `harshAcceleration_monitoringDuration` INTEGER, `harshAcceleration_eventCount` INTEGER, `distraction_monitoringDuration` INTEGER, `distraction_eventCount` INTEGER, `drowsiness_monitoringDuration` INTEGER, `drowsiness_eventCount` INTEGER, `anomalies_monitoringDuration` INTEGER, `anomalies_eventCount` INTEGER, `customEventsCount` INTEGER NOT NULL, PRIMARY KEY(`tripId`))");
            // The new distraction and collision-warning columns are added after the copy, so every
            // existing row starts with NULL in them.
            SqlUtils.execAllSql(database, "INSERT OR REPLACE INTO `eventSummaryStats` SELECT tripId, `speedSignViolation_monitoringDuration`, `speedSignViolation_eventCount`, `stopSignViolation_monitoringDuration`, `stopSignViolation_eventCount`, `upperSpeedLimitViolation_monitoringDuration`, `upperSpeedLimitViolation_eventCount`, `laneDrift_monitoringDuration`, `laneDrift_eventCount`, `laneDeparture_monitoringDuration`, `laneDeparture_eventCount`, `tailGating_monitoringDuration`, `tailGating_eventCount`, `cornering_monitoringDuration`, `cornering_eventCount`, `hardBraking_monitoringDuration`, `hardBraking_eventCount`, `harshAcceleration_monitoringDuration`, `harshAcceleration_eventCount`, `distraction_monitoringDuration`, `distraction_eventCount`, `drowsiness_monitoringDuration`, `drowsiness_eventCount`, `anomalies_monitoringDuration`, `anomalies_eventCount`, customEventsCount FROM `eventStatsTemp`", "DROP TABLE `eventStatsTemp`", "ALTER TABLE `eventSummaryStats` ADD COLUMN `cellphoneDistraction_monitoringDuration` INTEGER", "ALTER TABLE `eventSummaryStats` ADD COLUMN `cellphoneDistraction_eventCount` INTEGER");
            SqlUtils.execAllSql(database, "ALTER TABLE `eventSummaryStats` ADD COLUMN `smokingDistraction_monitoringDuration` INTEGER", "ALTER TABLE `eventSummaryStats` ADD COLUMN `smokingDistraction_eventCount` INTEGER", "ALTER TABLE `eventSummaryStats` ADD COLUMN `drinkingDistraction_monitoringDuration` INTEGER", "ALTER TABLE `eventSummaryStats` ADD COLUMN `drinkingDistraction_eventCount` INTEGER");
            database.execSQL("ALTER TABLE `eventSummaryStats` ADD COLUMN `forwardCollisionWarning_monitoringDuration` INTEGER");
            database.execSQL("ALTER TABLE `eventSummaryStats` ADD COLUMN `forwardCollisionWarning_eventCount` INTEGER");
        }
    };

    public static final Migration MIGRATION_122_123 = new Migration(122, 123) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Recreates enginePerformanceStats so the average and variance columns are REAL.
            // Dropping the table discards every stored row.
            database.execSQL("DROP TABLE `enginePerformanceStats`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `enginePerformanceStats` (`tripId` TEXT NOT NULL, `engineName` TEXT NOT NULL, `averageProcessingTime` REAL NOT NULL DEFAULT 0.0, `maxProcessingTime` INTEGER NOT NULL DEFAULT -1, `minProcessingTime` INTEGER NOT NULL DEFAULT 2147483647, `zeroMeanVarOfProcessingTime` REAL NOT NULL DEFAULT 0.0, `varOfProcessingTime` REAL NOT NULL DEFAULT 0.0, `framesProcessed` INTEGER NOT NULL DEFAULT 0, `framesRequired` INTEGER NOT NULL DEFAULT 0, `timeHistogram` TEXT NOT NULL, PRIMARY KEY(`tripId`, `engineName`))");
        }
    };

    // Base for migrations that need a Context at migrate time. It declares no abstract method, so
    // getMigration67 instantiates it through an empty anonymous subclass. The public context field
    // is read when migrate runs, not at construction.
    public abstract static class StorageIdMigration extends Migration {
        public Context context;

        /**
         * Stores the Context alongside the version pair passed to Migration; nothing is read from
         * the Context until migrate runs.
         */
        public StorageIdMigration(int startVersion, int endVersion, final Context context) {
            super(startVersion, endVersion);
            this.context = context;
        }

        /**
         * Adds storage_id to recorded_files with the raw recording directory's storage id as the
         * default, so every existing row records that one value.
         */
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            // Resolves the directory from the Context and asks DeviceUtils for its storage id,
            // which may come back null.
            String storageId = DeviceUtils.getStorageId(DeviceUtils.getRawRecordingDir(context));
            // A null id becomes empty text so the NOT NULL column still gets a default, and the
            // value is placed inside single quotes. Example: if getStorageId returns X, every
            // existing recorded file gets storage_id X.
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `storage_id` TEXT NOT NULL DEFAULT '" + (storageId == null ? "" : storageId) + "'");
        }
    }

}
