/*
 * Checks how the SDK comes up when the app's LMController starts it: through a full MainActivity
 * launch, through a direct LMController construction before and after the storage permission is
 * granted, and through startAsTheApp over rows planted beforehand in the app database. Each test
 * grants permissions itself, ahead of whatever starts the SDK. The checks read DallaDex's static
 * state, the alarm and broadcast registries, and the database.
 */
package dalladex.lib

import android.app.AlarmManager
import lm.app.rideviewcompanion.TestUsers
import lm.app.rideviewcompanion.TestUsers.app
import lm.app.rideviewcompanion.TestUsers.insertRow
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.dalladex.LMController
import lm.app.rideviewcompanion.dalladex.LMEventListener
import lm.app.rideviewcompanion.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** DriverMonitor.setEventListener and initialize as the app's LMController runs them. */
@RunWith(RobolectricTestRunner::class)
class SdkCoreTest {
    /** Each test starts uninitialized, without the storage permissions. */
    @get:Rule
    val sdk = SdkAgainstStandIn(fleetApi = false, grantPermissions = false)

    @Test
    fun mainActivityControllerInitializesTheSdkAndGetsItsEvents() {
        TestUsers.useStubUsers("driver1")
        TestUsers.grantPermissions()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().get().lmController
        // The checks below read state set up on the SDK thread, so that thread is drained before
        // any assertion.
        sdk.idleSdkThread()

        // assertSame compares identity, so the listener the controller built must be the very
        // object DallaDex keeps as serviceHandler, not just an equal one.
        assertSame(controller.eventListener, DallaDex.serviceHandler)
        assertTrue(DallaDex.initialized)
        assertTrue(DriverMonitor.getDallaDex(app).pendingTask.started)
        val receivers = LocalBroadcaster.getInstance(app).receiversByAction
        assertTrue(receivers["file_upload_complete"]!!.any { it.receiver is DvrReceiver })
        // single() also fails the test if initialization scheduled no alarm or more than one.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertTrue(AppDatabase.getInstance(app).isOpen)

        // The callback is delivered on the main looper, so the looper is idled before the view
        // model is read.
        EventReporter.postCallback(Callback.SmartCamNetworkInfoEvent(true, "Depot"))
        ShadowLooper.idleMainLooper()
        assertTrue(controller.viewModel.connection.connectedToWifi)
    }

    @Test
    fun initializeRefusesWithoutStoragePermissionAndSucceedsOnceGranted() {
        val viewModel = MainViewModel()
        // The refusal's message ends with the missing permission's name, and DallaDex stays
        // uninitialized, so the second construction below starts from the same clean state.
        val error = assertThrows(RuntimeException::class.java) { LMController(app, viewModel, LMEventListener(app, viewModel)) }
        assertTrue(error.message!!.endsWith("WRITE_EXTERNAL_STORAGE"))
        assertFalse(DallaDex.initialized)

        // The same view model is reused; the grant alone is what lets the second controller
        // initialize.
        TestUsers.grantPermissions()
        LMController(app, viewModel, LMEventListener(app, viewModel))
        assertTrue(DallaDex.initialized)
    }

    @Test
    fun initializeClosesThisDevicesUnfinishedTripsAndMarksThemForUpload() {
        TestUsers.grantPermissions()
        val db = AppDatabase.getInstance(app).openHelper.writableDatabase
        val device = DeviceUtils.getImei(app)
        // Two unfinished trips at update_index 4, one owned by this device's IMEI and one by
        // another device; only this device's trip gets events, two of them.
        for ((trip, owner) in listOf("mine" to device, "other" to "other-device")) {
            insertRow(db, "trip", mapOf("trip_id" to trip, "device_id" to owner, "update_index" to 4))
            insertRow(db, "trip_metadata", mapOf("id" to trip))
        }
        listOf("e1", "e2").forEach { insertRow(db, "events", mapOf("event_id" to it, "trip_id" to "mine", "device_id" to device)) }

        sdk.startAsTheApp()

        fun trip(id: String) = db.query("SELECT finished, event_count, update_index, should_upload FROM trip JOIN trip_metadata ON id = trip_id WHERE trip_id = ?", arrayOf(id))
            .use { it.moveToFirst(); listOf(it.getInt(0), it.getInt(1), it.getInt(2), it.getInt(3)) }
        // Columns are finished, event_count, update_index, should_upload: this device's trip is
        // closed, counts its 2 events, moves from update_index 4 to 5 and is marked for upload,
        // while the other device's trip keeps 0, 0, 4, 0.
        assertEquals(listOf(1, 2, 5, 1), trip("mine"))
        assertEquals(listOf(0, 0, 4, 0), trip("other"))
    }
}
