/*
 * Rebuilds the local Room database from scratch during the upgrade between the constructor's two
 * versions, discarding all stored rows. migrate drops thirteen tables, deletes the app-directory
 * entries accepted by the static filter, and creates the thirteen tables again. The filter spares
 * entries whose names contain dalladex_db. In this schema lm_file_info declares device_id,
 * upload_status_timestamp and metadata NOT NULL, so inserting a row with null in any of them fails
 * with a constraint error.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

/**
 * Drops all tables, deletes the app files other than the database and recreates the schema.
 */

public class ResetSchemaStrictMigration extends Migration {

    /**
     * Used only by migrate to resolve the app directory that is cleared.
     */
    public final Context context;

    /**
     * The two versions go straight to the Migration base class; Room uses them to pick this
     * migration for the step from startVersion to endVersion.
     */
    public ResetSchemaStrictMigration(int startVersion, int endVersion, Context context) {
        super(startVersion, endVersion);
        this.context = context;
    }

    /**
     * Room calls this within the upgrade transaction, so if a statement throws, the SQL changes
     * roll back while deleted files remain gone. The IF EXISTS drops let the migration run even
     * when a table is absent at the start version.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        //drop existing tables
        DeviceSelector.execAllSql(db, "DROP TABLE IF EXISTS `trips`", "DROP TABLE IF EXISTS `recorded_files`", "DROP TABLE IF EXISTS `event_video`", "DROP TABLE IF EXISTS `lm_file_info`");

        DeviceSelector.execAllSql(db, "DROP TABLE IF EXISTS `events`", "DROP TABLE IF EXISTS `trip_att`", "DROP TABLE IF EXISTS `dvr_request`", "DROP TABLE IF EXISTS `tile_info`");

        DeviceSelector.execAllSql(db, "DROP TABLE IF EXISTS `failed_http_request`", "DROP TABLE IF EXISTS `trips_metadata`", "DROP TABLE IF EXISTS `synced_trips`", "DROP TABLE IF EXISTS `synced_events`");

        // The thirteenth drop, run singly; the set of dropped tables equals the set created
        // further down.
        db.execSQL("DROP TABLE IF EXISTS `synced_files`");

        // delete app files other than the database
        File file = new File(DeviceUtils.getAppDir(context));
        // The method reference serves as a FilenameFilter; listFiles returns only accepted
        // entries, or null if the directory cannot be listed.
        File[] files = file.listFiles(ResetSchemaStrictMigration::isOtherDatabaseFile);
        // On a null listing no files are deleted and migrate goes on to create the tables.
        if (files != null) {
            for (File child : files) {
                // Removes each accepted entry through DeviceUtils.deleteRecursive, subdirectories
                // included; names containing dalladex_db never reach this loop.
                DeviceUtils.deleteRecursive(child);
                child.toString();
            }
        }
        //create new tables
        DeviceSelector.execAllSql(db, "CREATE TABLE IF NOT EXISTS `trips` (`trip_id` TEXT NOT NULL, `time_lapse` INTEGER NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `trip_distance` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `should_upload` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))", "CREATE TABLE IF NOT EXISTS `recorded_files` (`ready` INTEGER NOT NULL, `file_id` TEXT NOT NULL, `time_lapse` INTEGER NOT NULL, `start_ts` INTEGER NOT NULL, `trip_id` TEXT NOT NULL, `end_ts` INTEGER NOT NULL, `ins_file_path` TEXT, `stream_file_path` TEXT, `acc_file_path` TEXT, `dvr` INTEGER NOT NULL, `size` INTEGER NOT NULL, `storage_id` TEXT NOT NULL, `internal_storage` INTEGER NOT NULL, `swap_u_v` INTEGER NOT NULL, PRIMARY KEY(`file_id`, `trip_id`))", "CREATE TABLE IF NOT EXISTS `event_video` (`row_id` INTEGER NOT NULL, `meta_data` TEXT, `file_name` TEXT NOT NULL, `acc_file_name` TEXT, `trip_id` TEXT, `stream_file_id` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `event_index` INTEGER NOT NULL, `video_generated` INTEGER NOT NULL, `video_delete_time` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, PRIMARY KEY(`row_id`))", "CREATE TABLE IF NOT EXISTS `lm_file_info` (`id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT, `device_id` TEXT NOT NULL, `upload` INTEGER NOT NULL, `ready` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `content_type` TEXT, `category` TEXT, `region_id` INTEGER NOT NULL, `trip_id` TEXT, `dropped` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `target_event_index` INTEGER, `target_event_key` TEXT, `upload_status` TEXT NOT NULL, `upload_status_reason` TEXT, `upload_status_message` TEXT, `upload_status_timestamp` INTEGER NOT NULL, `last_updated_upload_status_timestamp` INTEGER, `uploaded_timestamp` INTEGER, `first_upload_attempt_timestamp` INTEGER, `attempt_count` INTEGER, `network_type` TEXT, `signal_strength` INTEGER, `network_sub_type` TEXT, `metadata` TEXT NOT NULL, PRIMARY KEY(`id`))");

        // Room checks the finished tables against the schema expected for endVersion and throws on
        // any mismatch in columns, types, nullability or keys. Because dvr_request was dropped,
        // its AUTOINCREMENT counter is gone and new ids begin at 1 again.
        DeviceSelector.execAllSql(db, "CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, `trip_event` INTEGER NOT NULL, `is_public` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))", "CREATE TABLE IF NOT EXISTS `trip_att` (`trip_id` TEXT NOT NULL, `name` TEXT NOT NULL, `count` INTEGER NOT NULL, `value` TEXT, `type` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `name`, `count`))", "CREATE TABLE IF NOT EXISTS `dvr_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` TEXT, `meta_data` TEXT, `trip_id` TEXT, `file_name` TEXT, `file_path` TEXT, `acc_file_name` TEXT, `acc_file_path` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `message` TEXT, `status` INTEGER NOT NULL, `last_uploaded_status` INTEGER NOT NULL, `acc_upload_status` INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS `tile_info` (`tile_id` INTEGER NOT NULL, `lat_min` REAL NOT NULL, `lon_min` REAL NOT NULL, `lat_max` REAL NOT NULL, `lon_max` REAL NOT NULL, `file_path` TEXT, `download_timestamp` INTEGER NOT NULL, `last_update_timestamp` INTEGER NOT NULL, `next_update_timestamp` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`tile_id`))");

        DeviceSelector.execAllSql(db, "CREATE TABLE IF NOT EXISTS `failed_http_request` (`request_id` TEXT NOT NULL, `last_attempt_timestamp` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `last_attempt_response_code` INTEGER NOT NULL, `drop_request` INTEGER NOT NULL, PRIMARY KEY(`request_id`))", "CREATE TABLE IF NOT EXISTS `trips_metadata` (`trip_id` TEXT NOT NULL, `uploaded_device_id` TEXT, `uploaded` INTEGER NOT NULL, `events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))", "CREATE TABLE IF NOT EXISTS `synced_trips` (`trip_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))", "CREATE TABLE IF NOT EXISTS `synced_events` (`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");

        // All tables were dropped first, so IF NOT EXISTS never skips a create here and each table
        // begins empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` (`filename` TEXT NOT NULL, PRIMARY KEY(`filename`))");
    }

    /**
     * Filter for the app files to delete: everything except the database files.
     */

    public static boolean isOtherDatabaseFile(File file, String fileNameWithoutExtn) {
        // FilenameFilter supplies the listed directory and the entry's full name with its
        // extension. The match is case-sensitive: dalladex_db-journal yields false and is kept,
        // while a name such as cache yields true and is deleted.
        return !fileNameWithoutExtn.contains("dalladex_db");
    }
}
