package dalladex.lib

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
    val field = AppDatabase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
    if (!deleteFile) return
    val path = DeviceUtils.getAppDir(app) + File.separator + AppDatabase.DB_NAME
    listOf("", "-wal", "-shm", "-journal").forEach { File(path + it).delete() }
}

/** Room runs DAO work off the main thread only, as the SDK's own threads do. */
internal fun <T> inBackground(work: () -> T): T = Executors.newSingleThreadExecutor().submit<T> { work() }.get()

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    @Before
    fun fresh() = resetAppDatabase()

    @Test
    fun version121DatabaseIsMigratedKeepingEventSummariesAndDroppingDvrStats() {
        // Shape the current schema back to version 121 with a row in each table that changes.
        val old = AppDatabase.getInstance(app).openHelper.writableDatabase
        old.execSQL("ALTER TABLE `trip` DROP COLUMN `driver_name`")
        old.execSQL("DROP TABLE `eventSummaryStats`")
        old.execSQL("CREATE TABLE `eventSummaryStats` (`tripId` TEXT NOT NULL, " +
            listOf("speedSignViolation", "stopSignViolation", "upperSpeedLimitViolation", "laneDrift", "laneDeparture",
                "tailGating", "cornering", "hardBraking", "harshAcceleration", "distraction", "drowsiness",
                "whyDistraction", "anomalies").joinToString("") { "`${it}_monitoringDuration` INTEGER, `${it}_eventCount` INTEGER, " } +
            "`customEventsCount` INTEGER NOT NULL, PRIMARY KEY(`tripId`))")
        old.execSQL("DROP TABLE `enginePerformanceStats`")
        old.execSQL("CREATE TABLE `enginePerformanceStats` (`tripId` TEXT NOT NULL, `engineName` TEXT NOT NULL, `averageProcessingTime` INTEGER NOT NULL DEFAULT 0, `maxProcessingTime` INTEGER NOT NULL DEFAULT -1, `minProcessingTime` INTEGER NOT NULL DEFAULT 2147483647, `zeroMeanVarOfProcessingTime` INTEGER NOT NULL DEFAULT 0, `varOfProcessingTime` INTEGER NOT NULL DEFAULT 0, `framesProcessed` INTEGER NOT NULL DEFAULT 0, `framesRequired` INTEGER NOT NULL DEFAULT 0, `timeHistogram` TEXT NOT NULL, PRIMARY KEY(`tripId`, `engineName`))")
        insertRow(old, "eventSummaryStats", mapOf("tripId" to "t1", "laneDrift_eventCount" to 3, "whyDistraction_eventCount" to 9, "customEventsCount" to 5))
        insertRow(old, "dvrStats", mapOf("tripId" to "t1", "totalDataSize" to 100))
        insertRow(old, "enginePerformanceStats", mapOf("tripId" to "t1", "engineName" to "adas", "timeHistogram" to "[]"))
        old.version = 121
        resetAppDatabase(deleteFile = false)

        // Opening runs 121→122→123 and Room checks the result against the entities.
        val db = AppDatabase.getInstance(app).openHelper.writableDatabase
        assertEquals(AppDatabase.DB_VERSION, db.version)
        db.query("SELECT laneDrift_eventCount, customEventsCount, cellphoneDistraction_eventCount FROM eventSummaryStats WHERE tripId = 't1'").use {
            assertTrue(it.moveToFirst())
            assertEquals(3, it.getInt(0))
            assertEquals(5, it.getInt(1))
            assertTrue(it.isNull(2))
        }
        db.query("SELECT COUNT(*) FROM dvrStats").use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        db.query("SELECT COUNT(*) FROM enginePerformanceStats").use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        db.query("SELECT driver_name FROM trip").close()
    }

    @Test
    fun uploadableFilesAreMarkedPendingReadyPathsAndPastTheirRetryTime() {
        val db = AppDatabase.getInstance(app).openHelper.writableDatabase
        fun file(id: Int, name: String, vararg extra: Pair<String, Any>) = insertRow(db, "lm_file_info",
            mapOf("id" to id, "file_name" to name, "device_id" to "d", "upload" to 1, "category" to "video") + extra)
        file(1, "plain")
        file(2, "uploaded", "uploaded" to 1)
        file(3, "dropped", "dropped" to 1)
        file(4, "not-marked", "upload" to 0)
        file(5, "route-open", "category" to "pathInfo")
        file(6, "route-ready", "category" to "pathInfo", "ready" to 1)
        file(7, "retry-due")
        file(8, "retry-later")
        val dao = AppDatabase.getDao(app)
        inBackground {
            dao.insertFailedRequest(FailedHTTPRequest("retry-due").apply { nextAttemptTimestamp = 1000 })
            dao.insertFailedRequest(FailedHTTPRequest("retry-later").apply { nextAttemptTimestamp = 1001 })
        }
        // plain, route-ready and retry-due (its retry time is reached exactly).
        assertEquals(3, inBackground { AppDatabase.getFileDao(app).countUploadableFiles(1000) })
        // Pending counts every marked file that is neither uploaded nor dropped.
        assertEquals(5, inBackground { AppDatabase.getFileDao(app).countPendingFiles() })
    }
}
