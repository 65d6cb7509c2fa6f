/*
 * Tests AppDatabase migrations and DAO queries under Robolectric, on a fresh database for each
 * test. resetAppDatabase closes the singleton by reflection and deletes the database file and its
 * sidecar files. Each migration test reshapes the current schema into an older layout and inserts
 * rows. It then reopens the database, or calls one migration directly, and checks the columns and
 * the rows that are kept. inBackground runs DAO work on a new single-thread executor and waits for
 * the result.
 */
package dalladex.lib

import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.util.concurrent.Executors
import lm.app.rideviewcompanion.TestUsers.app
import lm.app.rideviewcompanion.TestUsers.insertRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Closes the SDK's database singleton (kept across tests in this JVM) and deletes its file. */
internal fun resetAppDatabase(deleteFile: Boolean = true) {
    // sInstance is a private static field, so reflection is the only way to reach and clear it.
    val field = AppDatabase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    // With the field cleared, the next getInstance call opens the file again and runs any
    // migrations that are due.
    field.set(null, null)
    // deleteFile = false keeps an older-version file on disk so that it can be reopened.
    if (!deleteFile) return
    val path = DeviceUtils.getAppDir(app) + File.separator + AppDatabase.DB_NAME
    // The "" suffix deletes the main file. The others delete the WAL, shared-memory and
    // rollback-journal files, so that no stale pages survive into the next open.
    listOf("", "-wal", "-shm", "-journal").forEach { File(path + it).delete() }
}

/** Room runs DAO work off the main thread only, as the SDK's own threads do. */
internal fun <T> inBackground(work: () -> T): T = Executors.newSingleThreadExecutor().submit<T> { work() }.get()

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    // Clears the singleton and deletes the file before each test.
    @Before
    fun fresh() = resetAppDatabase()

    @Test
    fun version121DatabaseIsMigratedKeepingEventSummariesAndDroppingDvrStats() {
        // Shape the current schema back to version 121 with a row in each table that changes.
        val old = AppDatabase.getInstance(app).openHelper.writableDatabase
        // driver_name is removed here. The final query of this test requires the migration to add
        // it back.
        old.execSQL("ALTER TABLE `trip` DROP COLUMN `driver_name`")
        old.execSQL("DROP TABLE `eventSummaryStats`")
        // Builds two columns for each listed type. For example, "laneDrift" gives
        // `laneDrift_monitoringDuration` INTEGER and `laneDrift_eventCount` INTEGER.
        // customEventsCount and the primary key close the statement.
        old.execSQL("CREATE TABLE `eventSummaryStats` (`tripId` TEXT NOT NULL, " +
            listOf("speedSignViolation", "stopSignViolation", "upperSpeedLimitViolation", "laneDrift", "laneDeparture",
                "tailGating", "cornering", "hardBraking", "harshAcceleration", "distraction", "drowsiness",
                "whyDistraction", "anomalies").joinToString("") { "`${it}_monitoringDuration` INTEGER, `${it}_eventCount` INTEGER, " } +
            "`customEventsCount` INTEGER NOT NULL, PRIMARY KEY(`tripId`))")
        old.execSQL("DROP TABLE `enginePerformanceStats`")
        old.execSQL("CREATE TABLE `enginePerformanceStats` (`tripId` TEXT NOT NULL, `engineName` TEXT NOT NULL, `averageProcessingTime` INTEGER NOT NULL DEFAULT 0, `maxProcessingTime` INTEGER NOT NULL DEFAULT -1, `minProcessingTime` INTEGER NOT NULL DEFAULT 2147483647, `zeroMeanVarOfProcessingTime` INTEGER NOT NULL DEFAULT 0, `varOfProcessingTime` INTEGER NOT NULL DEFAULT 0, `framesProcessed` INTEGER NOT NULL DEFAULT 0, `framesRequired` INTEGER NOT NULL DEFAULT 0, `timeHistogram` TEXT NOT NULL, PRIMARY KEY(`tripId`, `engineName`))")
        // whyDistraction_eventCount is 9 here. After the migration,
        // cellphoneDistraction_eventCount is expected to be null, so that value is not carried
        // over.
        insertRow(old, "eventSummaryStats", mapOf("tripId" to "t1", "laneDrift_eventCount" to 3, "whyDistraction_eventCount" to 9, "customEventsCount" to 5))
        // The dvrStats row is expected to be gone after the migration.
        insertRow(old, "dvrStats", mapOf("tripId" to "t1", "totalDataSize" to 100))
        insertRow(old, "enginePerformanceStats", mapOf("tripId" to "t1", "engineName" to "adas", "timeHistogram" to "[]"))
        // Marking the file as version 121 makes Room run every migration from 121 when it is next
        // opened.
        old.version = 121
        // Closes the database but keeps the file, so the open below migrates it.
        resetAppDatabase(deleteFile = false)

        // Opening runs 121→122→123 and Room checks the result against the entities.
        val db = AppDatabase.getInstance(app).openHelper.writableDatabase
        // The file must reach the current version, not stop at an intermediate step.
        assertEquals(AppDatabase.DB_VERSION, db.version)
        db.query("SELECT laneDrift_eventCount, customEventsCount, cellphoneDistraction_eventCount FROM eventSummaryStats WHERE tripId = 't1'").use {
            assertTrue(it.moveToFirst())
            assertEquals(3, it.getInt(0))
            assertEquals(5, it.getInt(1))
            assertTrue(it.isNull(2))
        }
        db.query("SELECT COUNT(*) FROM dvrStats").use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        db.query("SELECT COUNT(*) FROM enginePerformanceStats").use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        // The query throws if driver_name is missing. It is closed unread, because only the
        // column's existence matters.
        db.query("SELECT driver_name FROM trip").close()
    }

    @Test
    fun version45TablesGetTimeZoneIdsFromThe45To64Step() {
        // Version-45 trip, event_video and dvr_request with a row each; Room opens a version-45 database with 45→64.
        val db = AppDatabase.getInstance(app).openHelper.writableDatabase
        // Each table is created with untyped columns named in this list.
        val v45 = mapOf(
            "trip" to "trip_id, update_index, device_id, client_device_id, asset_id, fleet_id, driver_id, trip_distance, trip_start_time, trip_stop_time, dvr, event_count, edvr, time_lapse, finished, time_zone_offset, version_name, version_id, source_count, collage_mode, recorder_frame_rate",
            "event_video" to "row_id, file_name, acc_file_name, trip_id, stream_file_id, start_time, end_time, resolutionId, bitrate, extra_inscription, metrics, time_zone_offset, retry_count, next_attempt_timestamp, event_index, video_generated, video_delete_time, media_category, meta_data",
            "dvr_request" to "id, notification_id, trip_id, file_name, file_path, acc_file_name, acc_file_path, start_time, end_time, resolutionId, bitrate, extra_inscription, metrics, time_zone_offset, retry_count, message, status, last_uploaded_status, acc_upload_status, meta_data")
        v45.forEach { (table, columns) ->
            db.execSQL("DROP TABLE `$table`")
            db.execSQL("CREATE TABLE `$table` ($columns)")
            // Writes one "1" per column. For example, "a, b, c" splits into three names, and the
            // default ", " separator gives "1, 1, 1".
            db.execSQL("INSERT INTO `$table` VALUES (${columns.split(", ").joinToString { "1" }})")
        }

        // Runs the migration directly on the open database instead of reopening it.
        AppDatabase.MIGRATION_45_64.migrate(db)

        // Each table keeps its row and has the time_zone_id column, unset.
        v45.keys.forEach { table -> db.query("SELECT time_zone_id FROM `$table`").use { assertTrue(it.moveToFirst()); assertTrue(it.isNull(0)) } }
    }

    @Test
    fun version43RebuildReplacesTripTablesAlreadyUnderTheNewNames() {
        // trip and trip_metadata under their new names but in an older layout, with a stale trip.
        val db = AppDatabase.getInstance(app).openHelper.writableDatabase
        // Both tables are replaced so that they exist under their new names with fewer columns.
        db.execSQL("DROP TABLE `trip`")
        db.execSQL("DROP TABLE `trip_metadata`")
        db.execSQL("CREATE TABLE `trip` (`trip_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))")
        db.execSQL("CREATE TABLE `trip_metadata` (`id` TEXT NOT NULL, `should_upload` TEXT, PRIMARY KEY(`id`))")
        // A row that must not survive the rebuild.
        insertRow(db, "trip", mapOf("trip_id" to "stale"))

        // This migration is built from the app context, unlike the static MIGRATION_45_64.
        AppDatabase.getMigration43To50(app).migrate(db)

        // Both are rebuilt empty in the version-50 layout.
        db.query("SELECT request_id, duty_type, packages, metadata FROM trip").use { assertEquals(0, it.count) }
        db.query("SELECT upload_state, is_upload_stats_done FROM trip_metadata").use { assertEquals(0, it.count) }
    }

    @Test
    fun oldVideoRowWithoutExtraInscriptionHasItsRecordingMovedToTheNewDatabase() {
        // The legacy video store with one event video not yet queued and no extra inscription.
        val dir = File(DeviceUtils.getAppDir(app), "video_list").apply { mkdirs() }
        // Removes any file left by an earlier run before the legacy database is created.
        File(dir, "videoDataDB_v0").delete()
        SQLiteDatabase.openOrCreateDatabase(File(dir, "videoDataDB_v0"), null).use { old ->
            old.execSQL("CREATE TABLE videoDataDB_v0 (id INTEGER PRIMARY KEY, tid TEXT, trip_doc_name TEXT, vidid TEXT, SS INTEGER, " +
                "event_abs_ts TEXT, event_end_ts TEXT, event_vid_generated INTEGER, evnt_resolution INTEGER, evnt_bitrate INTEGER, " +
                "evnt_metric INTEGER, evnt_extra_ins TEXT, mp4_attempt_count INTEGER, ins_text_time_zone TEXT)")
            old.execSQL("INSERT INTO videoDataDB_v0 (tid, trip_doc_name, vidid, event_abs_ts, event_end_ts, event_vid_generated) " +
                "VALUES ('t1', 'doc1', 'event_1.mp4', '1000', '2000', 0)")
            old.version = 3
        }
        // The raw recording directory named by trip_doc_name must exist for the row to be moved.
        File(DeviceUtils.getRawRecordingDir(app), "doc1").mkdirs()

        // As the SDK's oldVideoDataToNewDB thread runs it.
        inBackground { ContextTaskRunner(app, 1).run() }

        // The row's recording is now in recorded_files.
        AppDatabase.getInstance(app).openHelper.readableDatabase
            .query("SELECT start_ts, end_ts, stream_file_path FROM recorded_files WHERE trip_id = 't1'").use {
                // The row must have reached recorded_files for trip t1.
                assertTrue(it.moveToFirst())
                // start_ts comes from the text value '1000' in event_abs_ts.
                assertEquals(1000, it.getLong(0))
                assertEquals(2000, it.getLong(1))
                // The path is built from the doc name and the start time: doc1 and 1000 give
                // doc1/vid_1000.h264.
                assertTrue(it.getString(2).endsWith("doc1/vid_1000.h264"))
            }
    }

    @Test
    fun uploadableFilesAreMarkedPendingReadyPathsAndPastTheirRetryTime() {
        // Every row below is a marked video unless its extra pairs say otherwise.
        val db = AppDatabase.getInstance(app).openHelper.writableDatabase
        // Map addition lets a later pair replace a base key. For example, "upload" to 0 turns off
        // the default mark of 1.
        fun file(id: Int, name: String, vararg extra: Pair<String, Any>) = insertRow(db, "lm_file_info",
            mapOf("id" to id, "file_name" to name, "device_id" to "d", "upload" to 1, "category" to "video") + extra)
        file(1, "plain")
        file(2, "uploaded", "uploaded" to 1)
        file(3, "dropped", "dropped" to 1)
        file(4, "not-marked", "upload" to 0)
        // A pathInfo file without ready is expected not to be counted as uploadable.
        file(5, "route-open", "category" to "pathInfo")
        file(6, "route-ready", "category" to "pathInfo", "ready" to 1)
        file(7, "retry-due")
        file(8, "retry-later")
        val dao = AppDatabase.getDao(app)
        inBackground {
            // A next attempt at 1000 is due when the query asks for 1000. A next attempt at 1001
            // is not.
            dao.insertFailedRequest(FailedHTTPRequest("retry-due").apply { nextAttemptTimestamp = 1000 })
            dao.insertFailedRequest(FailedHTTPRequest("retry-later").apply { nextAttemptTimestamp = 1001 })
        }
        // plain, route-ready and retry-due (its retry time is reached exactly).
        assertEquals(3, inBackground { AppDatabase.getFileDao(app).countUploadableFiles(1000) })
        // Pending counts every marked file that is neither uploaded nor dropped.
        assertEquals(5, inBackground { AppDatabase.getFileDao(app).countPendingFiles() })
    }
}
