package lm.app.rideviewcompanion.ui.fragment

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fleetapi.FleetApiServer
import java.util.TimeZone
import java.util.concurrent.Executors
import lm.app.rideviewcompanion.pojo.DashCamInfo
import lm.app.rideviewcompanion.util.DateUtil
import lm.app.rideviewcompanion.storage.CompanionDb
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.TestUsers
import lm.app.rideviewcompanion.TestUsers.assertStarted
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.activities.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The fleet screens against the fleet web API stand-in, reached from a signed-in start. */
@RunWith(RobolectricTestRunner::class)
class FleetScreensTest {
    private lateinit var server: FleetApiServer
    private lateinit var activity: MainActivity

    @Before
    fun startSignedIn() {
        server = TestUsers.driverAgainstFleetApi()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertStarted(MainActivity::class.java)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The database outlives a test here, so each test starts from empty tables.
        Executors.newSingleThreadExecutor().submit { CompanionDb.getInstance(TestUsers.app)!!.clearAllTables() }.get()
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("fleet.api.url")
    }

    /** The coaching panel from the settings entry, and its coaching tab. */
    private fun openCoachingTab(): Fragment? {
        activity.getContainerFragment()!!.showCoachingPanel()
        ShadowLooper.idleMainLooper()
        val panel = activity.getContainerFragment()!!.currentFragment() as CoachingPanelFragment
        return panel.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:1")
    }

    /** The first incident of the coaching tab's first page, opened from its row. */
    private fun openFirstCoachingIncident(): IncidentDetailsFragment {
        val coachingTab = openCoachingTab()
        waitFor("coaching tab") { rows(coachingTab) == 5 }
        val list = coachingTab!!.view!!.findViewById<RecyclerView>(R.id.rvItems)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        return activity.getContainerFragment()!!.currentFragment() as IncidentDetailsFragment
    }

    /** The fragments answer from pool threads; idles the main looper until the views fill. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(20)
        }
        assertTrue("$what not reached; requests: ${server.requests}", condition())
    }

    private fun rows(fragment: Fragment?, id: Int = R.id.rvItems): Int =
        fragment?.view?.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: -1

    @Test
    fun coachingPanelFillsEachTabWithFiveRowPages() {
        activity.getContainerFragment()!!.showCoachingPanel()
        ShadowLooper.idleMainLooper()
        val panel = activity.getContainerFragment()!!.currentFragment() as CoachingPanelFragment
        fun page(position: Int) = panel.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$position")
        // Thirty days back: seven events (a first page of 5), six not yet coached, and two
        // challenged that are bookmarked.
        waitFor("all tab") { rows(page(0)) == 5 }
        waitFor("coaching tab") { rows(page(1)) == 5 }
        waitFor("challenged tab") { rows(page(2)) == 2 }
        assertTrue(page(0) is AllIncidentFragment)
        assertTrue(page(1) is CoachingIncidentFragment)
        assertTrue(page(2) is ChallengeIncidentFragment)
    }

    @Test
    fun diagnosticsShowTheStoredDashcamsStorageAndMounting() {
        Executors.newSingleThreadExecutor().submit { activity.getDashCamInfoDao().insert(DashCamInfo("cam-1", "Front")) }.get()
        activity.findViewById<View>(R.id.tile_2).performClick()
        ShadowLooper.idleMainLooper()
        val diagnostics = activity.getContainerFragment()!!.currentFragment() as DiagnosticsFragment
        val view = diagnostics.view!!
        waitFor("storage") { view.findViewById<TextView>(R.id.tv_usage).text.isNotEmpty() }
        // 52000 of 84000 bytes used; the calibration event brings the mounting card.
        assertEquals("61% used", view.findViewById<TextView>(R.id.tv_usage).text.toString())
        assertTrue(view.findViewById<TextView>(R.id.tv_device_id).text.endsWith("cam-1"))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.card_storage).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.card_mounting).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_diagnostics).visibility)
        assertTrue(server.requests.contains("GET /tsp/device-tracking-events"))
        // The play button shows the video card, so the video gets its surface and can prepare.
        view.findViewById<View>(R.id.btn_play_mounting).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.card_vid_mounting).visibility)

        // Another dashcam from the list: its ping is its own storage event, not the first one's calibration.
        // It reports no available space, which reads as 0% used.
        diagnostics.onDashCamSelected(DashCamInfo("cam-2", "Rear"))
        waitFor("second dashcam") { view.findViewById<TextView>(R.id.tv_usage).text.isNotEmpty() }
        assertEquals("0% used", view.findViewById<TextView>(R.id.tv_usage).text.toString())
        val day = DateUtil.formatTimestamp(activity, System.currentTimeMillis() - 10 * 86400000L).substringBefore(' ')
        assertTrue(view.findViewById<TextView>(R.id.tv_time_ping).text.toString().startsWith("Last ping time: $day"))
    }

    @Test
    fun coachingARowFromTheCoachingTabPostsTheEventMetadata() {
        val details = openFirstCoachingIncident()
        details.view!!.findViewById<View>(R.id.saveButton).performClick()
        waitFor("coaching post") { server.postedMetadata.size == 1 }
        val posted = server.postedMetadata[0]
        assertEquals("trip-1", posted.path("tripId").asText())
        assertEquals("driver-1", posted.path("driverId").asText())
        assertEquals(details.event!!.eventIndex, posted.path("events").get(0).path("eventIndex").asInt())
        assertTrue(posted.path("events").get(0).path("coachingCompleted").asBoolean())
        waitFor("coached state") { details.event?.coachingCompleted == true }
    }

    @Test
    fun scrollingToTheEndOfTheCoachingTabLoadsTheNextPageUntilOneComesBackEmpty() {
        val coachingTab = openCoachingTab()
        waitFor("first page") { rows(coachingTab) == 5 }
        val list = coachingTab!!.view!!.findViewById<RecyclerView>(R.id.rvItems)
        fun scrollToEnd() {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 400)
            list.scrollBy(0, 100000)
        }
        fun coachingRequests() = server.requests.count { it == "GET /coaching-events" }
        scrollToEnd()
        waitFor("second page") { rows(coachingTab) == 6 }
        scrollToEnd()
        waitFor("empty third page") { coachingRequests() == 3 }
        scrollToEnd()
        ShadowLooper.idleMainLooper()
        // Six rows not yet coached: pages at offsets 0, 5 and 6, then no more requests, and the
        // empty last page does not bring up the no-data card.
        assertEquals(3, coachingRequests())
        assertEquals(6, rows(coachingTab))
        assertEquals(View.GONE, coachingTab.view!!.findViewById<View>(R.id.card_no_data).visibility)
    }

    @Test
    fun driverDashboardShowsTheLastSevenDaysStatsAndHighlights() {
        activity.findViewById<View>(R.id.tile_4).performClick()
        ShadowLooper.idleMainLooper()
        val dashboard = activity.getContainerFragment()!!.currentFragment() as UserFragment
        val view = dashboard.view!!
        // Seven days back: five events in three trips.
        waitFor("stats") { view.findViewById<TextView>(R.id.tvTripCount).text.toString() == "3" }
        assertEquals("5", view.findViewById<TextView>(R.id.tvInncidentsCount).text.toString())
        waitFor("highlights") { rows(dashboard, R.id.rvHighLights) > 0 }
        assertTrue(server.requests.contains("GET /v2/driver-stats"))
    }

    @Test
    fun aDriverPostsCommentsOnAnIncidentUpToThree() {
        val details = openFirstCoachingIncident()
        details.view!!.findViewById<View>(R.id.shareButton).performClick()
        ShadowLooper.idleMainLooper()
        val comments = activity.getContainerFragment()!!.currentFragment() as CommentFragment
        val view = comments.view!!
        // With the box empty a tap on send is no click: nothing is posted.
        val send = view.findViewById<View>(R.id.ivSend)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { send.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        ShadowLooper.idleMainLooper()
        assertTrue(server.postedMetadata.isEmpty())
        // On a phone set to a zone other than UTC, the comment's time is still written in UTC.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            for (n in 1..3) {
                view.findViewById<android.widget.EditText>(R.id.etComment).setText("comment $n")
                view.findViewById<View>(R.id.ivSend).performClick()
                waitFor("comment $n posted") { server.postedMetadata.size == n }
            }
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals("comment 3", server.postedMetadata[2].path("events").get(0).path("commentV2").path("text").asText())
        val posted = DateUtil.parseApiDate(server.postedMetadata[2].path("events").get(0).path("commentV2").path("timestamp").asText())
        assertTrue("posted at $posted", Math.abs(System.currentTimeMillis() - posted) < 60000)
        assertEquals(3, rows(comments, R.id.rvComments))
        // A driver may add three comments: then the box gives way to the limit notice.
        assertEquals(View.GONE, view.findViewById<View>(R.id.ivSend).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btnMaxLimit).visibility)
    }
}
