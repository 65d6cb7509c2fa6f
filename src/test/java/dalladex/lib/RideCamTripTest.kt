/*
 * Drives trips on the connection from DriverMonitor.connectToRideCam through startMonitoring and
 * stopMonitoring, and checks what each trip leaves behind. Calls on the connection post work to
 * the SDK's thread, so each test idles that thread after a start or stop before reading state, and
 * idles the main looper before reading what listeners collected. While a trip runs, rideMonitor
 * holds its id and eventFactory; after the stop it is null. The tests cover a trip's events and
 * upload, low storage, an external GPS fix, two trips in a row and a shown preview.
 */
package dalladex.lib

import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import lm.app.rideviewcompanion.TestUsers.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A trip recorded with the phone as the ride cam's recorder, from start to its upload. */
@RunWith(RobolectricTestRunner::class)
class RideCamTripTest {
    @get:Rule
    val sdk = SdkAgainstStandIn()

    @Test
    fun rideCamTripIsStoredWithItsEventsThenFinishedAndUploaded() {
        // Thread-safe, and its order of appends is the order the assertions below check.
        val heard = CopyOnWriteArrayList<Callback.BaseEvent>()
        sdk.initialize(object : EventListener() {
            override fun onTripStarted(e: Callback.TripStartedEvent) { heard += e }
            override fun onExternalImageRequestDone(e: Callback.ExternalImageRequestDoneEvent) { heard += e }
            override fun onExternalVideoCaptureStarted(e: Callback.ExternalVideoCaptureStartedEvent) { heard += e }
            override fun onTripEnded(e: Callback.TripEndedEvent) { heard += e }
        })
        DriverMonitor.setDriverDetails(app, "driver-1", "Dana")
        DriverMonitor.setFleetDetails(app, "fleet-1", "asset-1")
        val rideCam = DriverMonitor.connectToRideCam(app, CameraParams())
        val started = rideCam.startMonitoring(TripStartParametersBuilder())
        sdk.idleSdkThread()
        // Read while the trip runs, because stopMonitoring sets rideMonitor to null.
        val tripId = (rideCam as RideCamConnection).rideMonitor!!.tripId
        // While a trip runs, the reporter's current trip is the very object the monitor's event
        // factory holds; the stop clears it, as asserted below.
        assertSame(EventReporter.currentTrip, rideCam.rideMonitor!!.eventFactory.getInfo())
        val imageRequest = rideCam.captureImage(CaptureImageRequest.Builder("pothole").build())
        val videoRequest = rideCam.captureEventVideo(CaptureEventVideoRequest.Builder("near miss").build())
        // It is told to the listener with the same event type as captureEventVideo, so heard holds
        // two ExternalVideoCaptureStartedEvents.
        val pastRequest = rideCam.generateEventVideo(CaptureEventVideoRequest.Builder("kerb").build())
        sdk.idleSdkThread()
        rideCam.stopMonitoring()
        sdk.idleSdkThread()
        shadowOf(Looper.getMainLooper()).idle()  // the listener is called on the main thread

        assertEquals(0, started.code)
        assertNull(rideCam.rideMonitor)
        assertNull(EventReporter.currentTrip)
        assertEquals(listOf("TripStartedEvent", "ExternalImageRequestDoneEvent", "ExternalVideoCaptureStartedEvent",
            "ExternalVideoCaptureStartedEvent", "TripEndedEvent"), heard.map { it.name })
        assertEquals(started.requestId, (heard[0] as Callback.TripStartedEvent).requestId)
        assertEquals(imageRequest, (heard[1] as Callback.ExternalImageRequestDoneEvent).requestId)
        assertEquals(listOf(videoRequest, pastRequest), heard.subList(2, 4).map { (it as Callback.ExternalVideoCaptureStartedEvent).requestId })
        // All five events carry the one trip id.
        assertEquals(listOf(tripId), heard.map { (it as Callback.TripEvent).tripId }.distinct())
        // The events stored for the trip match the ones heard, name for name and in order.
        assertEquals(heard.map { it.name }, DriverMonitor.getTripEvents(tripId).map { it.name })
        // Hands LMService starts to the service until the server holds the trip under its id.
        sdk.runServicesUntil { sdk.server.sdkTrips.containsKey(tripId) }
        val trip = sdk.server.sdkTrips.getValue(tripId)
        assertEquals("driver-1", trip.path("driverId").asText())
        assertEquals("RIDECAM", trip.path("asset").path("cameraType").asText())
        // The three capture requests go up as Custom-Triggered events between the start and end
        // events.
        assertEquals(listOf("TripStarted") + List(3) { "Custom-Triggered" } + "TripEnded", trip.path("events").map { it.path("eventType").asText() })
    }

    @Test
    fun storageRunningLowDuringATripIsToldToTheListenerAndNotedWithThePipelinesCounts() {
        var lowStorage = 0
        sdk.initialize(object : EventListener() {
            override fun onLowStorageSpace(e: Callback.LowStorageSpaceEvent) { lowStorage++ }
        })
        DriverMonitor.setFleetDetails(app, "fleet-1", "asset-1")
        val rideCam = DriverMonitor.connectToRideCam(app, CameraParams()) as RideCamConnection
        rideCam.startMonitoring(TripStartParametersBuilder())
        sdk.idleSdkThread()
        val monitor = rideCam.rideMonitor!!
        // Run through onSdkThread so it runs on the thread where the monitor's other work runs.
        sdk.onSdkThread { monitor.onLowStorageSpace(400) }  // as LowMemoryMonitor tells it below 500 MB
        rideCam.stopMonitoring()
        sdk.idleSdkThread()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, lowStorage)
        // The monitor stays readable through this reference after stopMonitoring has cleared it
        // from the connection.
        assertEquals(true, monitor.eventFactory.values["didReachLowStorageSpace"])
        assertEquals(0, monitor.eventFactory.values["circularBuffer.keyFrames"])
        assertNull(rideCam.rideMonitor)
    }

    @Test
    fun anExternalGpsFixDuringATripTagsThePipelinesKeyFramesAndItsSpeedFlushesTheTripsValues() {
        sdk.initialize()
        DriverMonitor.setFleetDetails(app, "fleet-1", "asset-1")
        val rideCam = DriverMonitor.connectToRideCam(app, CameraParams()) as RideCamConnection
        rideCam.startMonitoring(TripStartParametersBuilder())
        sdk.idleSdkThread()
        val task = rideCam.rideMonitor!!.eventFactory
        // Only the position and the speed of 12 are checked below; the other arguments are passed
        // as they are.
        rideCam.setExternalGPS(3, 52.52, 13.4, 500.0, 5f, 12f, 90)
        sdk.idleSdkThread()
        // Adjusting a blank location returns it tagged with the external fix, as the trip's key
        // frames would be.
        val keyFrame = rideCam.connection.sourceFactory.adjustLocation(LMLocation())
        rideCam.stopMonitoring()
        sdk.idleSdkThread()

        assertEquals(listOf(52.52, 13.4, 500.0), listOf(keyFrame.latitude, keyFrame.longitude, keyFrame.altitude))
        assertEquals(12f, keyFrame.speed)
        assertTrue(keyFrame.isExternal)
        // Read after the stop, once the trip's values have been flushed.
        assertEquals(0, task.values["circularBuffer.keyFrames"])
    }

    @Test
    fun aSecondTripOnTheSameRideCamRunsOnAFreshPipelineUnderItsOwnId() {
        sdk.initialize()
        DriverMonitor.setFleetDetails(app, "fleet-1", "asset-1")
        val rideCam = DriverMonitor.connectToRideCam(app, CameraParams()) as RideCamConnection
        // Two start and stop cycles on one connection; each yields its trip id and the pipeline
        // the connection held while it ran.
        val trips = (1..2).map {
            rideCam.startMonitoring(TripStartParametersBuilder())
            sdk.idleSdkThread()
            // Captured before the stop, since each trip runs on its own pipeline.
            val trip = rideCam.rideMonitor!!.tripId to rideCam.connection
            rideCam.stopMonitoring()
            sdk.idleSdkThread()
            trip
        }

        assertNotEquals(trips[0].first, trips[1].first)
        assertNotSame(trips[0].second, trips[1].second)
        sdk.onSdkThread {
            // Queried on the SDK's thread because Room refuses the main thread; both trips must be
            // marked finished.
            AppDatabase.getInstance(app).openHelper.readableDatabase.query("SELECT COUNT(*) FROM trip WHERE finished = 1").use {
                it.moveToFirst(); assertEquals(2, it.getInt(0))
            }
        }
    }

    @Test
    fun aTripThatShowsItsPreviewEndsTheRenderLoopAndRemovesTheOverlayWhenItStops() {
        sdk.initialize()
        DriverMonitor.setFleetDetails(app, "fleet-1", "asset-1")
        val rideCam = DriverMonitor.connectToRideCam(app, CameraParams()) as RideCamConnection
        rideCam.startMonitoring(TripStartParametersBuilder().apply { showPreview = true })
        // The renderer waits for the main thread to add its overlay.
        repeat(500) { if (rideCam.rideMonitor?.listener == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        // The !! fails if the renderer has not appeared after the 500 tries above.
        val renderer = rideCam.rideMonitor!!.listener!!
        // While the preview shows, the overlay's view is attached to a parent.
        assertNotNull(renderer.surfaceView.parent)
        rideCam.stopMonitoring()
        sdk.idleSdkThread()
        // Runs the overlay's removal, which is done on the main thread.
        shadowOf(Looper.getMainLooper()).idle()

        // Waits up to 5 s for the render loop to end before checking that its thread has stopped.
        renderer.renderThread.join(5000)
        assertFalse(renderer.renderThread.isAlive)
        assertNull(renderer.surfaceView.parent)
    }
}
