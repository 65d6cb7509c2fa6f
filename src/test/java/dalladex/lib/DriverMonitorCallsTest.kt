/*
 * Tests the remaining DriverMonitor entry points, called as an outside app would call them. The
 * logger receives the SDK's log lines. Connecting a ride cam, transferring, disconnecting and
 * destroying update the current camera and the stored preferences. Only one camera may be
 * connected at a time. A connected SmartCam receives the caller's data and the low-transfer-speed
 * setting. SDK work is awaited with idleSdkThread, with latches, or by polling with deadlines.
 */
package dalladex.lib

import android.content.Context
import dashcam.DashcamStandIn
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import lm.app.rideviewcompanion.TestUsers.app
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** The remaining DriverMonitor calls as a caller outside the app makes them (the README's "Using the SDK"). */
@RunWith(RobolectricTestRunner::class)
// The SmartCam link uses OkHttp's platform TLS; the JDK's trust store properties let it trust the
// dashcam stand-in's certificate (as in SmartCamLinkTest).
@ConscryptMode(ConscryptMode.Mode.OFF)
class DriverMonitorCallsTest {
    @get:Rule
    val sdk = SdkAgainstStandIn(fleetApi = false)

    @Test
    fun readmeExampleConnectsTheRideCamTransfersDisconnectsAndDestroysWithItsLinesAtTheCallersLogger() {
        val context: Context = app
        // The logger is called from SDK threads while the test thread reads, so the lists must
        // tolerate concurrent access.
        val info = CopyOnWriteArrayList<String>()
        val errors = CopyOnWriteArrayList<String>()
        // Set before initialize, so the "SDK initialized" line is captured.
        DriverMonitor.setLogger(object : Logger {
            override fun i(log: String) { info += log }
            override fun e(log: String) { errors += log }
        })
        sdk.initialize()
        DriverMonitor.setDriverDetails(context, "driver-7", "Dana")
        // Mode 1 is written under "connection_mode". The check below uses a default of 2, so a
        // missing key would fail.
        DriverMonitor.setDataTransferMode(context, 1)
        val rideCam = DriverMonitor.connectToRideCam(context, CameraParams())
        assertEquals("RIDECAM", rideCam.assetCameraType())
        // The new connection becomes the current camera.
        assertSame(rideCam, DriverMonitor.getCurrentCamera())
        var sent: Boolean? = null
        DriverMonitor.transferDataToDeviceCam(JSONObject().put("note", "hi")) { sent = it }
        rideCam.stopMonitoring()  // no trip running: logged as an error and ignored
        DriverMonitor.disconnect(context)
        // Lets the queued SDK work finish before the state is checked.
        sdk.idleSdkThread()

        // The ride cam acknowledges a transfer without a reply, so the caller learns it was not received.
        assertEquals(false, sent)
        assertEquals(1, PrefsStore.getIntOrDefault(context, "connection_mode", 2))
        assertNull(DriverMonitor.getCurrentCamera())
        assertTrue((rideCam as RideCamConnection).closed)
        // Log lines may arrive after the disconnect has returned, so the test polls for up to 10
        // s.
        val end = System.currentTimeMillis() + 10000
        while (info.none { "Request to disconnect from camera" in it } && System.currentTimeMillis() < end) Thread.sleep(20)
        // Info lines carry the ":[MSG]:" tag followed by class:method:message text.
        assertTrue(info.any { ":[MSG]:" in it && "DriverMonitor:initialize:SDK initialized" in it })
        assertTrue(info.any { ":[MSG]:" in it && "LMCamera:disconnect:Request to disconnect from camera" in it })
        assertTrue(errors.any { ":[ERR]:" in it && "ignoring stopMonitoring since trip is not running" in it })

        // The thread is captured before destroy so the test can wait for it to end.
        val sdkThread = MainHandler.handlerThread
        DriverMonitor.destroy(context)
        sdkThread.join(10000)
        assertFalse(sdkThread.isAlive)
        // After destroy, DriverMonitor calls throw.
        assertThrows(RuntimeException::class.java) { DriverMonitor.setDriverDetails(context, "driver-7", "Dana") }
    }

    @Test
    fun aSecondCameraIsRefusedUntilTheFirstIsDisconnectedAndATransferWithoutCameraIsNotSent() {
        sdk.initialize()
        // With no camera connected, the callback runs at once with false. The assertion follows
        // without any waiting.
        var sent: Boolean? = null
        DriverMonitor.transferDataToDeviceCam(JSONObject().put("note", "hi")) { sent = it }
        assertEquals(false, sent)

        val first = DriverMonitor.connectToRideCam(app, CameraParams())
        // A second connect while the first connection is open throws with this exact message.
        val error = assertThrows(RuntimeException::class.java) { DriverMonitor.connectToRideCam(app, CameraParams()) }
        assertEquals("disconnect previous connection before connecting", error.message)
        // Disconnecting through the camera object also frees the slot once the SDK thread has
        // finished its work.
        first.disconnect()
        sdk.idleSdkThread()
        val second = DriverMonitor.connectToRideCam(app, CameraParams())
        assertFalse((second as RideCamConnection).closed)
        assertSame(second, DriverMonitor.getCurrentCamera())
        DriverMonitor.disconnect(app)
        sdk.idleSdkThread()
    }

    @Test
    fun theConnectedDashcamGetsTheCallersDataAndLowTransferSpeeds() {
        val dashcam = DashcamStandIn("357000000000001", "2.4.1", 2030).also { it.start(5000, false) }
        // These properties make the TLS client trust the dashcam's certificate and point the
        // SmartCam host at localhost. finally clears them again.
        val props = mapOf("javax.net.ssl.trustStore" to dashcam.trustStore().path,
            "javax.net.ssl.trustStorePassword" to DashcamStandIn.PASSWORD,
            "javax.net.ssl.trustStoreType" to "PKCS12", "dalladex.smartcam.host" to "127.0.0.1")
        props.forEach { (k, v) -> System.setProperty(k, v) }
        // The cast gives access to connectHandler and wifiConnector.
        val c = DriverMonitor.connectToSmartCam(app, SmartCamConnectParameters.Builder().build()) as SmartCameraImpl
        try {
            // Connects on the camera's connect thread as the Wi-Fi Direct connector does once the
            // camera's group is joined (discovery cannot run under Robolectric).
            val connected = CountDownLatch(1)
            c.connectHandler.post {
                // The connector state is set to CONNECTED before connect, as it would be after
                // joining the camera's group.
                c.wifiConnector.state = ConnectorWifiDirect.State.CONNECTED
                c.connect(DeviceInfo("SC2030_357000000000001", "357000000000001", "02:00:00:00:00:01"),
                    SmartCameraImpl.cameraHost())
                connected.countDown()
            }
            // Waits up to 20 s for the connect step to run on its handler.
            assertTrue(connected.await(20, TimeUnit.SECONDS))
            val sent = AtomicReference<Boolean>()
            val answered = CountDownLatch(1)
            // The answer arrives asynchronously, so a latch waits for the callback.
            DriverMonitor.transferDataToDeviceCam(JSONObject().put("note", "hi")) { sent.set(it); answered.countDown() }
            assertTrue(answered.await(20, TimeUnit.SECONDS))

            assertEquals(true, sent.get())
            // single() requires exactly one dataTransfer message. The payload arrives nested under
            // data.nameValuePairs.
            assertEquals("hi", dashcam.messages("dataTransfer").single().path("data").path("nameValuePairs").path("note").asText())

            // The new setting reaches the camera asynchronously, so the test polls for up to 20 s.
            DriverMonitor.setLowTransferSpeeds(app, true)
            val end = System.currentTimeMillis() + 20000
            while (dashcam.messages("updateDeviceConfiguration2").none { it.path("lowTransferSpeeds").asBoolean() }) {
                assertTrue("timed out waiting for the configuration", System.currentTimeMillis() < end)
                Thread.sleep(50)
            }
            // The setting is also stored locally.
            assertTrue(PrefsStore.isLowTransferSpeedEnabled(app))
        } finally {
            // Disconnects on its own thread with a 5 s join, so a stuck disconnect cannot hold the
            // test.
            c.wifiConnector?.state = ConnectorWifiDirect.State.DISCONNECTED
            Thread { c.disconnect() }.apply { start(); join(5000) }
            dashcam.stop()
            // Clears the properties so that later tests do not inherit them.
            props.keys.forEach { System.clearProperty(it) }
        }
    }
}
