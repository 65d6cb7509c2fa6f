package dalladex.lib

import dashcam.DashcamStandIn
import lm.app.rideviewcompanion.TestUsers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper

/** The SDK's SmartCam link against the dashcam stand-in (stubs/dashcam), as the app drives it. */
@RunWith(RobolectricTestRunner::class)
// The link uses OkHttp's platform TLS (the SDK has no server.jks asset here); the JDK's trust store
// properties let it trust the stand-in's certificate.
@ConscryptMode(ConscryptMode.Mode.OFF)
class SmartCamLinkTest {
    private lateinit var dashcam: DashcamStandIn
    private var camera: SmartCameraImpl? = null
    private val props = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
        "javax.net.ssl.trustStoreType", "dalladex.smartcam.host")

    @Before
    fun startDashcam() {
        TestUsers.grantPermissions()
        dashcam = DashcamStandIn("357000000000001", "2.4.1", 2030).also { it.start(5000, false) }
        System.setProperty("javax.net.ssl.trustStore", dashcam.trustStore().path)
        System.setProperty("javax.net.ssl.trustStorePassword", DashcamStandIn.PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("dalladex.smartcam.host", "127.0.0.1")
    }

    @After
    fun stopDashcam() {
        camera?.let { c ->
            c.wifiConnector?.state = ConnectorWifiDirect.State.DISCONNECTED
            Thread { c.disconnect() }.apply { start(); join(5000) }
        }
        dashcam.stop()
        props.forEach { System.clearProperty(it) }
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /**
     * Opens the camera as the app does, then connects on its connect thread as the Wi-Fi Direct
     * connector does once the camera's group is joined (CameraScreenTest covers discovery, through
     * the Wi-Fi Direct stand-in). Returns when connect returns.
     */
    private fun connect(connectorState: ConnectorWifiDirect.State): SmartCameraImpl {
        val c = DriverMonitor.connectToSmartCam(TestUsers.app, SmartCamConnectParameters.Builder().build()) as SmartCameraImpl
        camera = c
        var done = false
        c.connectHandler.post {
            c.wifiConnector.state = connectorState
            c.connect(DeviceInfo("SC2030_357000000000001", "357000000000001", "02:00:00:00:00:01"),
                SmartCameraImpl.cameraHost())
            done = true
        }
        await("connect") { done }
        return c
    }

    private fun modifyApn(c: SmartCameraImpl): Boolean {
        var finished: Boolean? = null
        c.modifyAPN(arrayListOf(APNConfig("Work", "work.apn", "262", "01")), null, null,
            object : RequestToSmartCamCallback {
                override fun onFinished(success: Boolean) { finished = success }
            })
        await("APN result") { finished != null }
        return finished!!
    }

    @Test
    fun appConnectsThenVolumeWifiAndApnReachTheDashcam() {
        val c = connect(ConnectorWifiDirect.State.CONNECTED)
        assertTrue(c.isSmartCamConnected)
        assertEquals("357000000000001", c.activeConnection!!.serverAddress)
        assertEquals("2.4.1", c.activeConnection!!.cameraAppVersion)
        assertEquals(2030, dashcam.messages("connect").last().path("apiVersion").asInt())

        SmartCamera.setVolume(TestUsers.app, 20)
        await("volume") { dashcam.volume == 15 }

        SmartCamera.connectToWifi(TestUsers.app, "HomeNet", "secret123")
        await("access point") { dashcam.accessPoints["HomeNet"] == "secret123" }

        assertTrue(modifyApn(c))
        assertTrue(dashcam.apns.single().contains("work.apn"))
        await("checkAlive") { dashcam.messages("checkAlive").isNotEmpty() }
    }

    @Test
    fun unansweredConnectGivesUpAfterSixTriesAndApnIsThenRefused() {
        dashcam.refused.add("connect")
        // DISCONNECTING: a state in which the connector's reset leaves Wi-Fi Direct alone.
        val c = connect(ConnectorWifiDirect.State.DISCONNECTING)
        assertEquals(6, dashcam.messages("connect").size)
        assertFalse(c.isSmartCamConnected)

        assertFalse(modifyApn(c))
        assertTrue(dashcam.messages("dataTransfer").isEmpty())
    }
}
