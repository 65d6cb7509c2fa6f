/*
 * Rebuilds the app database when Room upgrades between the two versions given at construction,
 * throwing away the old data rather than converting it. It first drops every known table, under
 * both older and current names, then deletes all entries in the app directory whose names lack
 * "dalladex_db", and finally recreates the current tables empty. The Context held by the instance
 * is used only to find that directory. Because the drops come first, the creates always run on a
 * schema with none of these tables, so every table starts with no rows.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

public class AppDatabaseRebuildMigration extends Migration {
    /**
     * Held only so migrate can resolve the app directory through DeviceUtils.getAppDir; it must
     * stay valid until Room runs the migration.
     */
    public final Context context;

    /**
     * Used as a FilenameFilter, so file is the directory being listed and only the entry name is
     * tested. The match is a substring, so "dalladex_db" plus any suffix, such as a -wal, -shm
     * or -journal companion, is kept. Everything else returns true and is deleted.
     */
    public static boolean isOtherDatabaseFile(File file, String name) {
        // String.contains is case-sensitive, so "dalladex_db-wal" returns false and is kept, while
        // "logs" or "DALLADEX_DB" return true and are deleted.
        return !name.contains("dalladex_db");
    }

    /**
     * Room selects this migration when the stored version equals startVersion and the target is
     * endVersion.
     */
    public AppDatabaseRebuildMigration(int startVersion, int endVersion, Context context) {
        super(startVersion, endVersion);
        this.context = context;
    }

    @Override // androidx.room.migration.Migration
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Each DROP uses IF EXISTS, so any table absent from the old schema is skipped and the
        // same migration works from any earlier layout; both plural and singular names such as
        // `trips` and `trip` are removed, though only the singular ones are recreated below.
        database.execSQL("DROP TABLE IF EXISTS `trips`");
        database.execSQL("DROP TABLE IF EXISTS `trip`");
        database.execSQL("DROP TABLE IF EXISTS `recorded_files`");
        database.execSQL("DROP TABLE IF EXISTS `event_video`");
        database.execSQL("DROP TABLE IF EXISTS `lm_file_info`");

        // Tables dropped here hold events, trip attributes, DVR requests and tile records, all
        // recreated further down.
        database.execSQL("DROP TABLE IF EXISTS `events`");
        database.execSQL("DROP TABLE IF EXISTS `trip_att`");
        database.execSQL("DROP TABLE IF EXISTS `dvr_request`");
        database.execSQL("DROP TABLE IF EXISTS `tile_info`");

        // Both `trips_metadata` and `trip_metadata` are dropped, but only `trip_metadata` comes
        // back.
        database.execSQL("DROP TABLE IF EXISTS `failed_http_request`");
        database.execSQL("DROP TABLE IF EXISTS `trips_metadata`");
        database.execSQL("DROP TABLE IF EXISTS `trip_metadata`");
        database.execSQL("DROP TABLE IF EXISTS `synced_trips`");

        database.execSQL("DROP TABLE IF EXISTS `synced_events`");

        database.execSQL("DROP TABLE IF EXISTS `synced_files`");

        // This is the last drop; after it none of the tables created below exist, which is what
        // the rebuild depends on.
        database.execSQL("DROP TABLE IF EXISTS `wifi_access_points`");
        // Delete every file in the app directory except the database files
        File appDir = new File(DeviceUtils.getAppDir(this.context));
        // listFiles returns null when the path is not a readable directory, and the check below
        // then skips deletion without failing the migration.
        File[] walFiles = appDir.listFiles(AppDatabaseRebuildMigration::isOtherDatabaseFile);
        if (walFiles != null) {
            for (File file : walFiles) {
                // Each matched entry, plain file or subdirectory, is handed to
                // DeviceUtils.deleteRecursive; the database files themselves were filtered out and
                // stay in place.
                DeviceUtils.deleteRecursive(file);
                file.toString();
            }
        }


        // Room compares each table against its entity schema after migrate returns and throws if
        // columns, types, nullability or keys differ, so these statements must match the entities
        // exactly.
        database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `trip_distance` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, `duty_type` TEXT NOT NULL, `packages` TEXT NOT NULL, `metadata` TEXT, PRIMARY KEY(`trip_id`))");
        // The key is the pair of file_id and trip_id, so one file_id can appear under several
        // trips but only once per trip.
        database.execSQL("CREATE TABLE IF NOT EXISTS `recorded_files` (`ready` INTEGER NOT NULL, `file_id` TEXT NOT NULL, `start_ts` INTEGER NOT NULL, `trip_id` TEXT NOT NULL, `end_ts` INTEGER NOT NULL, `ins_file_path` TEXT, `stream_file_path` TEXT, `acc_file_path` TEXT, `dvr` INTEGER NOT NULL, `size` INTEGER NOT NULL, `storage_id` TEXT NOT NULL, `internal_storage` INTEGER NOT NULL, `swap_u_v` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`file_id`, `trip_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (`row_id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `acc_file_name` TEXT, `trip_id` TEXT, `stream_file_id` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `event_index` INTEGER NOT NULL, `video_generated` INTEGER NOT NULL, `video_delete_time` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `meta_data` TEXT, PRIMARY KEY(`row_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `lm_file_info` (`id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT, `device_id` TEXT NOT NULL, `upload` INTEGER NOT NULL, `ready` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `content_type` TEXT, `category` TEXT, `region_id` INTEGER NOT NULL, `trip_id` TEXT, `dropped` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `target_event_index` INTEGER, `target_event_key` TEXT, `upload_status` TEXT NOT NULL, `upload_status_reason` TEXT, `upload_status_message` TEXT, `upload_status_timestamp` INTEGER NOT NULL, `last_updated_upload_status_timestamp` INTEGER, `uploaded_timestamp` INTEGER, `first_upload_attempt_timestamp` INTEGER, `attempt_count` INTEGER, `network_type` TEXT, `signal_strength` INTEGER, `network_sub_type` TEXT, `metadata` TEXT NOT NULL, PRIMARY KEY(`id`))");

        database.execSQL("CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, `trip_event` INTEGER NOT NULL, `is_public` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");
        // The key of trip_id, name and count lets one trip hold repeated attributes of the same
        // name, told apart by count, for example ("t1", "speed", 0) and ("t1", "speed", 1).
        database.execSQL("CREATE TABLE IF NOT EXISTS `trip_att` (`trip_id` TEXT NOT NULL, `name` TEXT NOT NULL, `count` INTEGER NOT NULL, `value` TEXT, `type` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `name`, `count`))");
        // Only this table uses AUTOINCREMENT, so SQLite assigns id when a row is inserted without
        // one.
        database.execSQL("CREATE TABLE IF NOT EXISTS `dvr_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` TEXT, `trip_id` TEXT, `file_name` TEXT, `file_path` TEXT, `acc_file_name` TEXT, `acc_file_path` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `message` TEXT, `status` INTEGER NOT NULL, `last_uploaded_status` INTEGER NOT NULL, `acc_upload_status` INTEGER NOT NULL, `meta_data` TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `tile_info` (`tile_id` INTEGER NOT NULL, `lat_min` REAL NOT NULL, `lon_min` REAL NOT NULL, `lat_max` REAL NOT NULL, `lon_max` REAL NOT NULL, `file_path` TEXT, `download_timestamp` INTEGER NOT NULL, `last_update_timestamp` INTEGER NOT NULL, `next_update_timestamp` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`tile_id`))");

        // Keyed by request_id, so each request has one row carrying its attempt counts and
        // schedule.
        database.execSQL("CREATE TABLE IF NOT EXISTS `failed_http_request` (`request_id` TEXT NOT NULL, `last_attempt_timestamp` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `last_attempt_response_code` INTEGER NOT NULL, `drop_request` INTEGER NOT NULL, PRIMARY KEY(`request_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `trip_metadata` (`id` TEXT NOT NULL, `uploaded_device_id` TEXT, `should_upload` INTEGER NOT NULL, `should_do_continuous_update` INTEGER NOT NULL, `events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `upload_state` INTEGER NOT NULL, `next_update_time_stamp` INTEGER NOT NULL, `is_upload_stats_done` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Stores one update_index per trip_id, matching the column of the same name in `trip`.
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_trips` (`trip_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");

        // Each of these two tables holds only its key, so a row records that an event_id or
        // filename is present, and inserting it twice breaks the primary key.
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_events` (`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` (`filename` TEXT NOT NULL, PRIMARY KEY(`filename`))");
        // Keyed by ssid, so one row per network name; password is the only nullable column.
        database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (`ssid` TEXT NOT NULL, `password` TEXT, `timestamp` INTEGER NOT NULL, `net_id` INTEGER NOT NULL, PRIMARY KEY(`ssid`))");
    }
}
