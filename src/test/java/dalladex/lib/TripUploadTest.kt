package dalladex.lib

import java.io.File
import lm.app.rideviewcompanion.TestUsers
import lm.app.rideviewcompanion.TestUsers.app
import lm.app.rideviewcompanion.TestUsers.insertRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 21: stored trips and their files uploaded to the fleet web API, from DriverMonitor as a caller uses it. */
@RunWith(RobolectricTestRunner::class)
class TripUploadTest {
    /**
     * Built with its default arguments, unlike SdkCoreTest's rule, which turns off fleetApi and
     * grantPermissions.
     */
    @get:Rule
    val sdk = SdkAgainstStandIn()

    @Before
    fun start() {
        // Driver and fleet details are set after the SDK is started; storeTrip's rows carry the
        // same driver-1, Dana, fleet-1 and asset-1.
        sdk.startAsTheApp()
        DriverMonitor.setDriverDetails(app, "driver-1", "Dana")
        DriverMonitor.setFleetDetails(app, "fleet-1", "asset-1")
    }

    /**
     * A getter, so each use asks AppDatabase for its current instance rather than holding one from
     * before start.
     */
    private val db get() = AppDatabase.getInstance(app).openHelper.writableDatabase

    /**
     * Inserts a trip that started an hour ago (3_600_000 ms) and stopped now, its metadata flagged
     * for upload and for post-upload stats, and two events. An unfinished trip gets
     * should_do_continuous_update 1; the ongoing-trip test plants one to have it sent before it
     * ends.
     */
    private fun storeTrip(tripId: String, uploadState: Int, finished: Boolean = true) = sdk.onSdkThread {
        val now = System.currentTimeMillis()
        insertRow(db, "trip", mapOf("trip_id" to tripId, "device_id" to DeviceUtils.getImei(app), "fleet_id" to "fleet-1",
            "asset_id" to "asset-1", "driver_id" to "driver-1", "driver_name" to "Dana", "camera_type" to "RIDECAM_PLUS",
            "packages" to "[]", "finished" to if (finished) 1 else 0, "trip_start_time" to now - 3_600_000, "trip_stop_time" to now,
            "time_zone_id" to "UTC", "trip_distance" to 12.5))
        insertRow(db, "trip_metadata", mapOf("id" to tripId, "should_upload" to 1, "upload_state" to uploadState,
            "should_upload_post_upload_stats" to 1, "should_do_continuous_update" to if (finished) 0 else 1))
        // Each event's JSON value repeats its event_index; the tests expect the server to list
        // them in this order, Harsh-Braking then Cornering.
        listOf(1 to "Harsh-Braking", 2 to "Cornering").forEach { (index, name) ->
            insertRow(db, "events", mapOf("event_id" to "$tripId-$index", "trip_id" to tripId, "device_id" to DeviceUtils.getImei(app),
                "type" to "trip", "name" to name, "value" to """{"eventIndex":$index,"speed":42}""", "event_index" to index,
                "timestamp" to now - 60_000, "priority" to 50))
        }
    }

    /** A recorded file of the trip, not yet marked for upload. */
    private fun storeTripFile(tripId: String, content: String): File {
        val file = File(DeviceUtils.getAppDir(app), "$tripId-road.mp4").apply { writeText(content) }
        sdk.onSdkThread {
            // target_event_index 1 and target_event_key mediaFiles tie the file to the trip's
            // first event, which is where its upload stats are read back from below.
            insertRow(db, "lm_file_info", mapOf("id" to 1, "file_name" to file.name, "file_path" to file.path, "device_id" to DeviceUtils.getImei(app),
                "content_type" to "video/mp4", "category" to "violationMedia", "trip_id" to tripId, "ready" to 1, "upload" to 0,
                "target_event_index" to 1, "target_event_key" to "mediaFiles", "upload_status" to "PENDING",
                "upload_status_timestamp" to 1000, "last_updated_upload_status_timestamp" to 1000, "metadata" to "{}"))
        }
        return file
    }

    @Test
    fun finishedTripItsEventsAndItsFileReachTheFleetApi() {
        TestUsers.allowPatchRequests()
        storeTrip("trip-9", uploadState = 0)
        val video = storeTripFile("trip-9", "road video of trip-9")

        // uploadFiles marks the file by its path before the transfer starts; the wait ends on the
        // trip's upload stats, and the trip and file are asserted after that.
        DriverMonitor.uploadFiles(app, arrayOf(video.path))
        DriverMonitor.initiateDataTransfer(app)
        sdk.runServicesUntil { sdk.server.sdkUploadStats.containsKey("trip-9") }

        val trip = sdk.server.sdkTrips.getValue("trip-9")
        assertEquals("driver-1", trip.path("driverId").asText())
        assertEquals("RIDECAM_PLUS", trip.path("asset").path("cameraType").asText())
        assertEquals(listOf("Harsh-Braking", "Cornering"), trip.path("events").map { it.path("eventType").asText() })
        assertEquals("road video of trip-9", String(sdk.server.upload(video.name)))
        // Path: first stats entry for the trip, its first event, that event's first mediaFiles
        // entry. One upload gives attemptCount 1, and fileSize must equal the local file's length.
        val stats = sdk.server.sdkUploadStats.getValue("trip-9")[0].path("events")[0].path("mediaFiles")[0].path("uploadStats")
        assertEquals(1, stats.path("attemptCount").asInt())
        assertEquals(video.length(), stats.path("fileSize").asLong())
        // nothing records a signal strength for the file, so none is sent (not its retry count)
        assertFalse(stats.has("signalStrength"))
        sdk.onSdkThread {
            // upload_state goes from 0 as planted to 2 once the trip is done; the ongoing-trip
            // test sees 1 after creation and 2 after the stop.
            db.query("SELECT upload_state FROM trip_metadata WHERE id = 'trip-9'").use { it.moveToFirst(); assertEquals(2, it.getInt(0)) }
            db.query("SELECT COUNT(*) FROM events WHERE trip_id = 'trip-9' AND uploaded = 1").use { it.moveToFirst(); assertEquals(2, it.getInt(0)) }
            db.query("SELECT uploaded FROM lm_file_info WHERE file_name = ?", arrayOf(video.name)).use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        }
    }

    @Test
    fun statsOfAFileWithNoAttemptCountStillReachTheFleetApi() {
        TestUsers.allowPatchRequests()
        storeTrip("trip-12", uploadState = 0)
        // A file the camera pushed itself: uploaded, but no attempt count was ever recorded.
        sdk.onSdkThread {
            // A finished upload with status UPLOADED and no attempt count given; the stats sent
            // must still carry its status while attemptCount is left out.
            insertRow(db, "lm_file_info", mapOf("id" to 1, "file_name" to "trip-12-cam.mp4", "device_id" to DeviceUtils.getImei(app),
                "content_type" to "video/mp4", "category" to "violationMedia", "trip_id" to "trip-12", "ready" to 1, "upload" to 1,
                "uploaded" to 1, "target_event_index" to 1, "target_event_key" to "mediaFiles", "upload_status" to "UPLOADED",
                "upload_status_timestamp" to 2000, "last_updated_upload_status_timestamp" to 1000, "metadata" to "{}"))
        }

        DriverMonitor.initiateDataTransfer(app)
        sdk.runServicesUntil { sdk.server.sdkUploadStats.containsKey("trip-12") }

        val stats = sdk.server.sdkUploadStats.getValue("trip-12")[0].path("events")[0].path("mediaFiles")[0].path("uploadStats")
        assertEquals("UPLOADED", stats.path("status").asText())
        assertFalse(stats.has("attemptCount"))
    }

    /**
     * The value the block returns is what onSdkThread returns, so callers compare it directly to 1
     * or 2.
     */
    private fun uploadState(tripId: String) = sdk.onSdkThread {
        db.query("SELECT upload_state FROM trip_metadata WHERE id = ?", arrayOf(tripId)).use { it.moveToFirst(); it.getInt(0) }
    }

    /**
     * Reads runningComponents under its own monitor; empty means no LMService component is left
     * running.
     */
    private fun sdkIdle() = synchronized(LMService.runningComponents) { LMService.runningComponents.isEmpty() }

    @Test
    fun ongoingTripIsCreatedThenStoppedWithTheEventsAddedSince() {
        storeTrip("trip-10", uploadState = 0, finished = false)
        DriverMonitor.initiateDataTransfer(app)
        // Waiting for idleness as well as state 1 keeps the second transfer from starting while
        // the first is still finishing.
        sdk.runServicesUntil { uploadState("trip-10") == 1 && sdkIdle() }
        assertTrue(sdk.server.sdkTrips.getValue("trip-10").path("ongoing").asBoolean())

        // The recorder ends the trip after one more event.
        sdk.onSdkThread {
            // The trip becomes finished and gains event index 3; the next transfer must then stop
            // it with all three events in index order.
            db.execSQL("UPDATE trip SET finished = 1 WHERE trip_id = 'trip-10'")
            insertRow(db, "events", mapOf("event_id" to "trip-10-3", "trip_id" to "trip-10", "device_id" to DeviceUtils.getImei(app),
                "type" to "trip", "name" to "Anomaly", "value" to """{"eventIndex":3}""", "event_index" to 3))
        }
        DriverMonitor.initiateDataTransfer(app)
        sdk.runServicesUntil { uploadState("trip-10") == 2 }

        val trip = sdk.server.sdkTrips.getValue("trip-10")
        assertFalse(trip.path("ongoing").asBoolean())
        assertEquals(listOf("Harsh-Braking", "Cornering", "Anomaly"), trip.path("events").map { it.path("eventType").asText() })
        // Exactly one stop-trip request, though two transfers ran.
        assertEquals(1, sdk.server.requests.count { it == "POST /stop-trip" })
    }

    @Test
    fun rejectedStopIsBackedOffAndStillCountsAsPending() {
        // Planted at upload_state 1, as if already created, so the transfer goes to stop-trip; the
        // wait ends once the failed request stored for trip-11 records a 404.
        storeTrip("trip-11", uploadState = 1)
        DriverMonitor.initiateDataTransfer(app)
        sdk.runServicesUntil { AppDatabase.getDao(app).getFailedRequest("trip-11")?.lastAttemptResponseCode == 404 && sdkIdle() }

        var checked = false
        // A pending-task check right after the failure must not resend the stop: the request count
        // and upload_state both stay at 1.
        DriverMonitor.checkForPendingTasks(app) { checked = true }
        sdk.runServicesUntil { checked && sdkIdle() }
        assertEquals(1, sdk.server.requests.count { it == "POST /stop-trip" })
        assertEquals(1, uploadState("trip-11"))

        // Starts at -1 so the wait can tell a reply of 0 from no reply yet; the rejected stop
        // still counts as one pending item.
        var pending = -1
        DriverMonitor.pendingFilesToTransfer(app) { pending = it }
        sdk.runServicesUntil { pending >= 0 }
        assertEquals(1, pending)
    }
}
