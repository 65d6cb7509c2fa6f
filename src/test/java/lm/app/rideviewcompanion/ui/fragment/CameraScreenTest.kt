package lm.app.rideviewcompanion.ui.fragment

import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import dalladex.lib.SmartCameraImpl
import dashcam.DashcamStandIn
import dashcam.WifiDirectStandIn
import fleetapi.FleetApiServer
import java.io.File
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.TestUsers
import lm.app.rideviewcompanion.TestUsers.app
import lm.app.rideviewcompanion.TestUsers.appPrefs
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.main.MainViewModel
import lm.app.rideviewcompanion.main.UserDataController
import lm.app.rideviewcompanion.pojo.DashCamInfo
import lm.app.rideviewcompanion.storage.CompanionDb
import lm.app.rideviewcompanion.ui.main.LiveVideoDialog
import lm.app.rideviewcompanion.util.CognitoUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec

/**
 * The camera screen against the dashcam stand-in (stubs/dashcam), found over the Wi-Fi Direct
 * stand-in: device picker, connect, live preview, the dashcam saved, listed and shown, and the
 * settings sent to it.
 */
@RunWith(RobolectricTestRunner::class)
// As in SmartCamLinkTest: the link trusts the stand-in's certificate through the JDK's trust store.
@ConscryptMode(ConscryptMode.Mode.OFF)
class CameraScreenTest {
    private val imei = "357000000000001"
    private lateinit var dashcam: DashcamStandIn
    private lateinit var fleet: FleetApiServer
    private lateinit var controller: ActivityController<MainActivity>
    /** NAL unit types that the phone's H.264 decoder was given, in order. */
    private val decoded = Collections.synchronizedList(ArrayList<Int>())
    private val props = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
        "javax.net.ssl.trustStoreType", "dalladex.smartcam.host", "fleet.api.url")

    @Before
    fun setUp() {
        CompanionDb.instance = null
        TestUsers.useStubUsers("driver1")
        TestUsers.grantPermissions()
        appPrefs().edit().putBoolean("onboarding", true).commit()
        CognitoUtil.getUserAttributes({ UserDataController().applyUserAttributes(app, it) }, { throw it })
        dashcam = DashcamStandIn(imei, "2.4.1", 2030).also { it.fleetId = "fleet-7"; it.start(5000, false) }
        fleet = FleetApiServer(File("stubs/fleetapi/fleet-data.json")).also { it.start() }
        System.setProperty("javax.net.ssl.trustStore", dashcam.trustStore().path)
        System.setProperty("javax.net.ssl.trustStorePassword", DashcamStandIn.PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("dalladex.smartcam.host", "127.0.0.1")
        System.setProperty("fleet.api.url", fleet.baseUrl())
        // A hardware-sized H.264 decoder that notes each NAL unit it takes.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { input, output ->
            decoded.add(input.get(input.position() + 4).toInt() and 0x1F)
            output.put(input)
        })
    }

    @After
    fun tearDown() {
        val camera = if (::controller.isInitialized) {
            val vm = ViewModelProviders.of(controller.get())[MainViewModel::class.java]
            (vm.connection.camera as SmartCameraImpl?).also { controller.pause().stop().destroy() }
        } else null
        // The camera closes on the SDK's threads; the next connect waits for its Wi-Fi Direct lock.
        camera?.let { c -> await("camera closed") { !c.connectHandler.looper.thread.isAlive } }
        dashcam.stop()
        fleet.stop()
        props.forEach { System.clearProperty(it) }
        WifiDirectStandIn.reset()
        ShadowMediaCodec.clearCodecs()
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!runCatching(condition).getOrDefault(false)) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get()
    }

    private fun MainActivity.top(): BaseFragment = getContainerFragment()!!.currentFragment()!!

    private fun dialog(main: MainActivity, tag: String): View {
        val fragment = main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        return fragment.requireDialog().window!!.decorView
    }

    /** The rows of a list, once laid out at phone size. */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The dashcam names in the bottom sheet's list. */
    private fun sheetRows(main: MainActivity): List<TextView> =
        rows(dialog(main, "Bottom Sheet Dialog Fragment").findViewById(R.id.dash_cam_list))
            .map { it.findViewById(R.id.dash_cam_name) }

    /** Home → Camera; the device picker lists the dashcam in range and the driver picks it. */
    private fun connectFromCameraScreen(main: MainActivity): CameraFragment {
        WifiDirectStandIn.addPeer(dashcam.wifiDirectName(), "02:00:00:00:00:01")
        main.findViewById<View>(R.id.tile_1).performClick()
        ShadowLooper.idleMainLooper()
        val camera = main.top() as CameraFragment
        // The window system creates the preview surface.
        val surface: SurfaceView = camera.surfaceView
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        await("device picker") { sheetRows(main).isNotEmpty() }
        val picked = sheetRows(main)
        assertEquals(listOf(imei), picked.map { it.text.toString() })
        picked[0].performClick()
        val vm = ViewModelProviders.of(main)[MainViewModel::class.java]
        await("connected") { vm.connection.connected.value == true }
        return camera
    }

    @Test
    fun cameraScreenConnectsToThePickedDashcamShowsItsPreviewAndSavesIt() {
        val main = launch()
        val camera = connectFromCameraScreen(main)
        val vm = ViewModelProviders.of(main)[MainViewModel::class.java]
        assertEquals(listOf("02:00:00:00:00:01"), WifiDirectStandIn.connectRequests)
        val view = camera.requireView()

        // The stand-in's side-by-side 2560x720 stream: the road-facing half first, flip offered.
        await("preview") { view.findViewById<TextView>(R.id.tv_camera_type).text.toString() == main.getString(R.string.front_facing) }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.flip_cam).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btn_full_screen).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_no_dash_cam).visibility)
        assertEquals("false", dashcam.messages("startLivePreview").single().path("lowBitrate").get(0).asText())
        // The decoder takes the stream's key frames and the slices after them.
        await("decoded frames") { decoded.count { it == 5 } >= 1 && decoded.count { it == 1 } >= 3 }

        // Saved in Room with the version it reported; Room refuses the main thread, so the rows
        // are read on a worker as the app does.
        val worker = Executors.newSingleThreadExecutor()
        fun stored() = worker.submit<List<DashCamInfo>> { main.getDashCamInfoDao().getAll() }.get()
        await("saved") { stored().isNotEmpty() }
        assertEquals(listOf(imei to "2.4.1"), stored().map { it.id to it.version })

        // Its details in the info dialog.
        view.findViewById<View>(R.id.layout_dash_cam_info).performClick()
        ShadowLooper.idleMainLooper()
        val info = dialog(main, "Dialog Fragment")
        assertEquals(imei, info.findViewById<TextView>(R.id.camera_id).text.toString())
        assertEquals("2.4.1", info.findViewById<TextView>(R.id.camera_app_version).text.toString())
        assertEquals("SmartCam 2", info.findViewById<TextView>(R.id.device_model).text.toString())
        assertEquals("fleet-7", info.findViewById<TextView>(R.id.fleet_id).text.toString())
        (main.supportFragmentManager.findFragmentByTag("Dialog Fragment") as DialogFragment).dismiss()

        // Full screen, once the screen is laid out: the same picture with its guides switch.
        val root = main.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        view.findViewById<View>(R.id.btn_full_screen).performClick()
        ShadowLooper.idleMainLooper()
        val fullScreen = ShadowDialog.getLatestDialog() as LiveVideoDialog
        assertTrue(fullScreen.isShowing)
        assertEquals(camera.surfaceView, fullScreen.videoView.sourceView)
        // The bounds that the preview's start gave are an upright box.
        assertTrue(fullScreen.adasBounds.height() > 0)
        assertEquals(main.getString(R.string.without_bounds), fullScreen.modeLabel.text.toString())
        fullScreen.closeButton.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(fullScreen.isShowing)

        // The dashcam ends its preview stream: the SDK takes the link as broken, and the screen
        // leaves the preview and looks for the dashcam again.
        dashcam.endPreview()
        await("link dropped") { vm.connection.connected.value == false }
        await("searching again") { view.findViewById<View>(R.id.layout_loaders).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_dash_cam).visibility)

        // Listed on the diagnostics screen and in its dashcam list.
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.tile_2).performClick()
        ShadowLooper.idleMainLooper()
        val diagnostics = main.top() as DiagnosticsFragment
        await("diagnostics") { diagnostics.requireView().findViewById<TextView>(R.id.tv_device_id).text.endsWith(imei) }
        diagnostics.requireView().findViewById<View>(R.id.card_switch_dash_cam).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(imei), sheetRows(main).map { it.text.toString() })
    }

    @Test
    fun settingsSendTheAlertVolumeTheWifiHotspotAndAnApnToTheConnectedDashcam() {
        val main = launch()
        connectFromCameraScreen(main)
        main.getContainerFragment()!!.primaryMenu.performClick()
        ShadowLooper.idleMainLooper()
        val settings = main.top() as SettingsFragment
        settings.requireView().findViewById<Slider>(R.id.slider_volume).value = 9f
        await("volume") { dashcam.volume == 9 }
        assertEquals(9, appPrefs().getInt("alert_volume", -1))

        rows(settings.generalSettingsListView)
            .first { it.findViewById<TextView>(R.id.setting_name).text == "Setup Wi-Fi Hotspot" }
            .findViewById<View>(R.id.settings_item_parent).performClick()
        ShadowLooper.idleMainLooper()
        val wifi = main.top() as AddWifiFragment
        wifi.requireView().findViewById<TextView>(R.id.ssid_et).text = " HomeNet "
        wifi.requireView().findViewById<TextView>(R.id.password_et).text = "secret123"
        wifi.requireView().findViewById<View>(R.id.btn_save).performClick()
        await("hotspot") { dashcam.accessPoints["HomeNet"] == "secret123" }
        ShadowLooper.idleMainLooper()
        assertTrue(main.top() is SettingsFragment)

        // Configure APN → Add APN: the dashcam's answer comes on the main thread; the row ends synced and listed.
        main.getContainerFragment()!!.showApnList()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.btn_add_apn).performClick()
        ShadowLooper.idleMainLooper()
        mapOf(R.id.name_et to "Depot", R.id.apn_et to "quarry.m2m.example", R.id.mcc_et to "505", R.id.mnc_et to "01")
            .forEach { (id, text) -> main.findViewById<TextView>(id).text = text }
        main.findViewById<View>(R.id.btn_save).performClick()
        await("APN listed") { main.findViewById<RecyclerView>(R.id.apn_list)?.adapter?.itemCount == 1 }
        assertTrue(dashcam.apns.single().contains("quarry.m2m.example"))
        val dao = CompanionDb.getInstance(app)!!.getApnDao()!!
        assertEquals(APNConfigData.APN_STATE_SYNCED, Executors.newSingleThreadExecutor().submit<Int> { dao.findByApn("quarry.m2m.example")!!.state }.get())
    }

    @Test
    fun withNoDashcamInRangeTheCameraScreenEndsOnRetryAndRetryScansAgain() {
        val main = launch()
        main.findViewById<View>(R.id.tile_1).performClick()
        ShadowLooper.idleMainLooper()
        val view = main.top().requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_no_dash_cam).visibility)
        // Nothing is found; after its 30 s check the screen gives up and offers retry.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_no_dash_cam).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_dash_cam).visibility)

        // The dashcam comes into range; retry finds it and offers it in the picker.
        WifiDirectStandIn.addPeer(dashcam.wifiDirectName(), "02:00:00:00:00:01")
        view.findViewById<View>(R.id.btn_try_again).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_no_dash_cam).visibility)
        await("device picker") { sheetRows(main).isNotEmpty() }
    }
}
