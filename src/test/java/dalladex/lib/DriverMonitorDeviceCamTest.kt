/*
 * Tests that DriverMonitor.connectToDeviceCamera opens a DeviceCamSession whose local server a
 * DeviceCamClientStandIn reaches over loopback on the session's listening port. The @Before starts
 * the SDK with a listener that collects client-data events in fromClient, and tests idle the main
 * looper before reading it. The first test walks connect, transfer and disconnect, then expects
 * the port to refuse connections once DriverMonitor.disconnect has run; the second checks how the
 * server answers an older client, an unknown route and a live preview request.
 */
package dalladex.lib

import android.os.Looper
import com.fasterxml.jackson.databind.ObjectMapper
import devicecam.DeviceCamClientStandIn
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import lm.app.rideviewcompanion.TestUsers.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** DriverMonitor.connectToDeviceCamera: this device's camera serves the device that connects to it. */
@RunWith(RobolectricTestRunner::class)
class DriverMonitorDeviceCamTest {
    /**
     * Copy-on-write, so the listener can append while the test thread reads.
     */
    private val fromClient = CopyOnWriteArrayList<Callback.ReceivedDataFromClientEvent>()

    @get:Rule
    val sdk = SdkAgainstStandIn(fleetApi = false)

    @Before
    fun initialized() {
        sdk.initialize(object : EventListener() {
            override fun onDataReceivedFromClient(event: Callback.ReceivedDataFromClientEvent) { fromClient += event }
        })
    }

    /**
     * Waits on the SDK's thread so the work DriverMonitor.disconnect posts there has run before
     * the caller asserts on the closed server.
     */
    private fun disconnect() {
        DriverMonitor.disconnect(app)
        sdk.idleSdkThread()
    }

    @Test
    fun theDeviceConnectsItsDataReachesTheListenerAndTheServerClosesWithTheCamera() {
        val session = DriverMonitor.connectToDeviceCamera(app, DeviceCamParams()) as DeviceCamSession
        assertSame(session, DriverMonitor.getCurrentCamera())
        val device = DeviceCamClientStandIn("127.0.0.1", session.server.listeningPort, 2030)

        val connected = device.connect().json()
        assertEquals(DeviceUtils.getImei(app), connected.path("id").asText())
        assertEquals(DriverMonitor.currentSDKVersion(), connected.path("sdkVersion").asText())
        val transfer = device.transferData(ObjectMapper().createObjectNode().put("note", "hi")).json()
        assertTrue(transfer.path("received").asBoolean())
        // Delivers the listener calls queued on the main looper before fromClient is read.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails on zero events as well as on more than one.
        assertEquals("hi", fromClient.single().data.getString("note"))
        assertTrue(device.disconnect().json().path("disconnected").asBoolean())

        disconnect()
        // With the session closed, nothing listens on its port any more.
        assertThrows(IOException::class.java) { device.connect() }
    }

    @Test
    fun anOlderClientAnUnknownRouteAndALivePreviewAreRefused() {
        val session = DriverMonitor.connectToDeviceCamera(app, DeviceCamParams()) as DeviceCamSession
        val port = session.server.listeningPort
        val old = DeviceCamClientStandIn("127.0.0.1", port, 20)
        // With 20 as its third argument the client is refused with 406 at transferData, while the
        // one built with 21 gets past that check to the route handling below.
        assertEquals(406, old.transferData(ObjectMapper().createObjectNode().put("note", "hi")).status)
        val device = DeviceCamClientStandIn("127.0.0.1", port, 21)
        assertEquals(400, device.post("checkAlive", "/checkAlive", ObjectMapper().createObjectNode()).status)
        // This session streams to no Kinesis Video stream.
        val preview = device.post("startLivePreview", "/startLivePreview",
            ObjectMapper().createObjectNode().put("liveStreamName", "cab-7").put("awsRegion", "eu-west-1"))
        assertEquals(200, preview.status)
        // The request itself succeeds with 200; only its body reports that no preview started.
        assertFalse(preview.json().get("startedLivePreview").asBoolean())
        shadowOf(Looper.getMainLooper()).idle()
        // None of these requests reached the listener, not even the refused transfer.
        assertTrue(fromClient.isEmpty())
        disconnect()
    }
}
