/*
 * Robolectric tests of the driver's face-enrolment screens in MainActivity, checked against what a
 * local FleetApiServer received and now holds. startServer gives each test a fresh server for a
 * signed-in driver and makes CameraX usable, and stopServer shuts both down. Each test first calls
 * signIn, which runs SplashActivity and then MainActivity and empties the CompanionDb tables. The
 * tests then move profile → add image → capture → final step through captureFiveShots and save.
 * Because the app answers from other threads, every check goes through waitFor, which keeps idling
 * the main looper until its condition holds.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.pm.ServiceInfo
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import fleetapi.FleetApiServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.TestUsers
import lm.app.rideviewcompanion.TestUsers.assertStarted
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.activities.SplashActivity
import lm.app.rideviewcompanion.storage.CompanionDb
import lm.app.rideviewcompanion.util.DataUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import phonecamera.PhoneCameraStandIn

/** Face enrolment and the enrolled images, from the profile, against the fleet web API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneCameraStandIn.Screen::class])
class FaceEnrolmentTest {
    private lateinit var server: FleetApiServer
    private lateinit var activity: MainActivity
    /**
     * Used only by the last test, to read the server's JSON replies and to build the enrol body.
     */
    private val mapper = ObjectMapper()

    @Before
    fun startServer() {
        server = TestUsers.driverAgainstFleetApi()
        // The enrolment ends with PATCH /update-driver, and the last test's send also uses PATCH,
        // a method plain HttpURLConnection does not accept.
        TestUsers.allowPatchRequests()
        // The phone's cameras, and CameraX's camera implementation as camera-camera2's manifest declares it.
        PhoneCameraStandIn.install(TestUsers.app)
        // Without this service entry, ProcessCameraProvider.getInstance in captureFiveShots would
        // find no CameraX configuration to start from.
        shadowOf(TestUsers.app.packageManager).addOrUpdateService(ServiceInfo().apply {
            name = "androidx.camera.core.impl.MetadataHolderService"
            packageName = TestUsers.app.packageName
            applicationInfo = TestUsers.app.applicationInfo
            metaData = Bundle().apply {
                putString("androidx.camera.core.impl.MetadataHolderService.DEFAULT_CONFIG_PROVIDER", Camera2Config.DefaultProvider::class.java.name)
            }
        })
    }

    @After
    fun stopServer() {
        server.stop()
        // Cleared along with the server so that the next test does not start with this server's
        // setting.
        System.clearProperty("fleet.api.url")
    }

    private fun signIn() {
        // The splash screen must hand on to MainActivity, which shows the driver counts as signed
        // in. Robolectric only records that start, so the next line builds MainActivity itself.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertStarted(MainActivity::class.java)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs on a worker thread, and get() waits for it, so every test begins with empty local
        // tables.
        Executors.newSingleThreadExecutor().submit { CompanionDb.getInstance(TestUsers.app)!!.clearAllTables() }.get()
    }

    private fun current() = activity.getContainerFragment()!!.currentFragment()

    /**
     * Tries up to 500 rounds of idle plus 20 ms, about ten seconds. An exception inside the
     * condition, such as a view that does not exist yet, counts as false. The last check runs
     * outside runCatching, so a real exception surfaces, and the failure message lists every
     * request the server saw.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(20)
        }
        assertTrue("$what not reached; requests: ${server.requests}", condition())
    }

    private fun openProfile(): ProfileFragment {
        // Idling lets the fragment transaction commit before the cast.
        activity.getContainerFragment()!!.showProfile()
        ShadowLooper.idleMainLooper()
        return current() as ProfileFragment
    }

    /** From the add-image screen (by default through the profile's add-image row) to the final step, with five shots of the front camera. */
    private fun captureFiveShots(openAddImage: () -> Unit = { openProfile().view!!.findViewById<View>(R.id.layout_add_images).performClick() }) {
        openAddImage()
        ShadowLooper.idleMainLooper()
        (current() as AddImageFragment).view!!.findViewById<View>(R.id.btn_save_detail).performClick()
        ShadowLooper.idleMainLooper()
        val capture = current() as CaptureImageFragment
        val cameras = ProcessCameraProvider.getInstance(TestUsers.app)
        // Shutter clicks are held back until some camera reports OPEN. Any camera counts, not only
        // the front one.
        waitFor("front camera open") { cameras.get().availableCameraInfos.any { it.cameraState.value?.type == CameraState.Type.OPEN } }
        for (shot in 1..5) {
            capture.view!!.findViewById<View>(R.id.camera_capture_button).performClick()
            // Each click must advance currentPosition by exactly one before the next click is
            // made, so shots never overlap.
            waitFor("shot $shot") { capture.currentPosition == shot }
        }
        // After the fifth shot the app moves to the final step on its own.
        waitFor("final step") { current() is FinalStepFragment }
    }

    private fun save() = current()!!.view!!.findViewById<View>(R.id.btnSaveDetail).performClick()

    @Test
    fun aDriverEnrolsFiveShotsTakenFromTheAddImageScreen() {
        signIn()
        captureFiveShots()
        save()

        // Enrolment counts as done once a person id is stored locally and the profile is back on
        // screen.
        waitFor("enrolment") { !DataUtil().getPersonIdLocal(activity).isNullOrEmpty() && current() is ProfileFragment }
        val person = server.person(DataUtil().getPersonIdLocal(activity)!!)
        assertNotNull("enrolled person", person)
        val samples = person!!.path("samples")
        assertEquals(5, samples.size())
        // Each sample is a shot as the app cropped and stored it, uploaded to the URL handed out.
        for (sample in samples) {
            // Each sampleId must map to a non-empty uploaded body on the server.
            val image = server.upload(sample.path("sampleId").asText())
            assertTrue(image != null && image.isNotEmpty())
        }
        // update-driver linked the person to the signed-in driver.
        assertEquals("driver-1", person.path("metadata").path("email").asText())
        // The list is copied under the server's lock because the server records requests on its
        // own threads.
        val faceCalls = synchronized(server) { server.requests.toList() }.filter { it.contains("face-recognition") || it.contains("sample") || it.contains("uploads") || it.contains("update-driver") }
        // Expected order: remove any earlier enrolment, get upload URLs, five uploads, enrol, then
        // link. takeWhile drops everything from the first GET on. Upload paths differ for each
        // sample, so "PUT /uploads/x" is reduced to "PUT" before comparing.
        assertEquals(listOf("DELETE /driver/face-recognition/delete", "POST /generate-sample-urls") + List(5) { "PUT" } +
            listOf("POST /driver/face-recognition/enroll", "PATCH /update-driver"),
            faceCalls.takeWhile { !it.startsWith("GET") }.map { if (it.startsWith("PUT /uploads/")) "PUT" else it })
        assertEquals(activity.getString(R.string.update_image), current()!!.view!!.findViewById<TextView>(R.id.txtimage).text.toString())

        // Replacing them from Your Images (its app-bar action opens add image): five new shots, saved.
        val oldIds = samples.map { it.path("sampleId").asText() }
        // With images enrolled, the add-images row opens the enrolled-images screen, whose app-bar
        // action leads back to add image.
        captureFiveShots {
            current()!!.view!!.findViewById<View>(R.id.layout_add_images).performClick()
            ShadowLooper.idleMainLooper()
            activity.findViewById<View>(R.id.menu_settings).performClick()
        }
        save()
        fun enrolledIds() = server.person(DataUtil().getPersonIdLocal(activity)!!)!!.path("samples").map { it.path("sampleId").asText() }
        // Waits until none of the first enrolment's sample ids is left on the server.
        waitFor("replaced images") { current() is ProfileFragment && enrolledIds().none { it in oldIds } }
        assertEquals(5, enrolledIds().size)
    }

    /**
     * Collects the text of every TextView under the view, depth first, so the message is found
     * whatever widget shows it.
     */
    private fun shownTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun whenTheFleetApiCannotBeReachedTheWaitEndsBackOnTheProfileWithAMessage() {
        signIn()
        captureFiveShots()
        // Stopping the server before saving makes every enrolment request fail.
        server.stop()
        save()
        waitFor("back on the profile") { current() is ProfileFragment }
        waitFor("message") { shownTexts(activity.window.decorView).contains(activity.getString(R.string.something_went_wrong)) }
        // A failed enrolment stores no person id.
        assertTrue(DataUtil().getPersonIdLocal(activity).isNullOrEmpty())
    }

    @Test
    fun aPersonIdTheFleetApiDoesNotKnowEndsTheProfilePlaceholder() {
        signIn()
        // A person id the server does not know. The profile must still drop its shimmer and show
        // the image view.
        DataUtil().setPersonIdLocal(activity, "unknown-person")
        val profile = openProfile().view!!
        waitFor("profile image shown") { profile.findViewById<View>(R.id.img_profile).visibility == View.VISIBLE }
        assertEquals(View.GONE, profile.findViewById<View>(R.id.shimmerprofile).visibility)
    }

    /** A face image as another phone uploaded it. */
    private fun jpeg(shade: Int): ByteArray {
        // The 160-pixel width is what the last test later checks on each shown bitmap.
        val image = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
        // Only the red channel changes, so the five test images are 0, 40, 80, 120 and 160 red.
        image.createGraphics().apply { color = Color(shade, 120, 90); fillRect(0, 0, 160, 120); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    private fun send(method: String, path: String, body: ByteArray): String {
        // HttpURLConnection throws from inputStream when the reply status is 400 or above, so a
        // refused call fails the test at once.
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Set even for the empty body of generate-sample-urls, so every call is sent with a body.
        connection.doOutput = true
        connection.outputStream.use { it.write(body) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    @Test
    fun theEnrolledImagesScreenShowsTheDriversFiveSamples() {
        // The driver enrolled earlier: five samples uploaded, enrolled and linked to driver-1.
        val samples = mapper.readTree(send("POST", "/generate-sample-urls?groupId=fleet-1", ByteArray(0))).path("samples")
        // Only the path of each handed-out URL is kept, and it is sent to this server's base URL.
        samples.forEachIndexed { i, sample -> send("PUT", URL(sample.path("url").asText()).path, jpeg(40 * i)) }
        val ids = samples.map { it.path("sampleId").asText() }
        val enrol = mapper.createObjectNode().apply { putArray("sampleIds").apply { ids.forEach { add(it) } } }
        val personId = mapper.readTree(send("POST", "/driver/face-recognition/enroll", enrol.toString().toByteArray())).path("personId").asText()
        send("PATCH", "/update-driver", """{"email":"driver-1","personId":"$personId"}""".toByteArray())
        // Signing in after the seeding means the app starts with the driver already enrolled on
        // the server, while its local tables are empty.
        signIn()

        openProfile().view!!.findViewById<View>(R.id.layout_add_images).performClick()
        ShadowLooper.idleMainLooper()
        val screen = current() as UserImageFragment
        val list = screen.view!!.findViewById<RecyclerView>(R.id.rvPreviewImage)
        waitFor("images listed") { list.visibility == View.VISIBLE && list.adapter?.itemCount == 5 }
        // Robolectric does no layout on its own. Without measure and layout the list has no child
        // rows, and getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Null until the row is bound and its image has been decoded into a BitmapDrawable.
        fun shown(row: Int) = (list.getChildAt(row)?.findViewById<ImageView>(R.id.first_image)?.drawable as? BitmapDrawable)?.bitmap
        waitFor("images downloaded") { (0 until 5).all { shown(it) != null } }
        // Every bitmap must match the 160-pixel width of the uploaded JPEGs.
        for (row in 0 until 5) assertEquals(160, shown(row)!!.width)
        // Each downloaded sample is kept in the media cache under its sample id.
        for (id in ids) assertNotNull(activity.getMediaCache().getCachedFile("$id.jpg", 1))
        assertTrue(server.requests.contains("GET /driver/face-recognition/details"))
    }
}
