package lm.app.rideviewcompanion.activities

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.TestUsers
import lm.app.rideviewcompanion.TestUsers.app
import lm.app.rideviewcompanion.TestUsers.appPrefs
import lm.app.rideviewcompanion.TestUsers.assertStarted
import lm.app.rideviewcompanion.main.UserDataController
import lm.app.rideviewcompanion.ui.fragment.BaseFragment
import lm.app.rideviewcompanion.ui.fragment.ContainerFragment
import lm.app.rideviewcompanion.ui.fragment.DriveTypeFragment
import lm.app.rideviewcompanion.ui.fragment.HelpFragment
import lm.app.rideviewcompanion.ui.fragment.HomeFragment
import lm.app.rideviewcompanion.ui.fragment.ProfileFragment
import lm.app.rideviewcompanion.util.CognitoUtil
import lm.app.rideviewcompanion.util.DataUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** MainActivity as the signed-in driver1 of the sign-in stand-in: home, seat side, profile, sign out, help. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val data = DataUtil()

    /** Signs driver1 in through the stand-in and stores the attributes as the sign-in does. */
    private fun signIn(userType: String? = null, seatSide: Boolean = true) {
        TestUsers.useStubUsers("driver1")
        TestUsers.grantPermissions()
        appPrefs().edit().putBoolean("onboarding", true).commit()
        CognitoUtil.getUserAttributes({ UserDataController().applyUserAttributes(app, it) }, { throw it })
        userType?.let { data.setUserType(app, it) }
        // With both the synced and the local seat side removed, launch opens DriveTypeFragment
        // instead of home, as the seat-side tests expect.
        if (!seatSide) appPrefs().edit().remove("driver_seat_side").remove("driver_seat_side_local").commit()
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Both are getters, so they are read again after every tap and after recreate instead of being
     * fixed at launch.
     */
    private val MainActivity.container: ContainerFragment get() = getContainerFragment()!!
    private val MainActivity.top: BaseFragment? get() = container.currentFragment()

    /**
     * Looks the id up only in the top fragment's view, so a view with the same id in a fragment
     * underneath is never tapped.
     */
    private fun MainActivity.tap(id: Int) {
        top!!.requireView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * custom:user_metadata is a JSON string inside the user's attributes, so it is parsed a second
     * time.
     */
    private fun stubUserMetadata(): JSONObject {
        val root = JSONObject(File(System.getProperty("auth.stub.file")!!).readText())
        return JSONObject(root.getJSONObject("users").getJSONObject("driver1")
            .getJSONObject("attributes").getString("custom:user_metadata"))
    }

    /**
     * A missing signedIn entry reads as null, which lets sign-out be checked with assertNull.
     */
    private fun stubSignedIn(): String? =
        JSONObject(File(System.getProperty("auth.stub.file")!!).readText()).optString("signedIn").ifEmpty { null }

    /**
     * Idles first so the sheet's show transaction has run; the cast fails if no fragment has that
     * tag or it is not a DialogFragment.
     */
    private fun dialogView(main: MainActivity): View {
        ShadowLooper.idleMainLooper()
        val sheet = main.supportFragmentManager.findFragmentByTag("Bottom Sheet Dialog Fragment") as DialogFragment
        return sheet.requireDialog().window!!.decorView
    }

    @Test
    fun homeTileOpensItsScreenWithTitleAndBackReturnsHome() {
        signIn()
        val main = launch()
        assertTrue(main.top is HomeFragment)
        assertEquals(main.getString(R.string.title_home), main.container.pageTitle.text.toString())
        assertEquals(View.GONE, main.container.backButton.visibility)

        // tile_3 opens Help, whose title and back button replace home's; back pops it and hides
        // the button again.
        main.tap(R.id.tile_3)
        assertTrue(main.top is HelpFragment)
        assertEquals("Help", main.container.pageTitle.text.toString())
        assertEquals(View.VISIBLE, main.container.backButton.visibility)

        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(main.top is HomeFragment)
        assertEquals(main.getString(R.string.title_home), main.container.pageTitle.text.toString())
        assertEquals(View.GONE, main.container.backButton.visibility)
    }

    @Test
    fun seatSideChosenOnFirstRunIsSavedAndPushedToTheUserMetadata() {
        signIn(seatSide = false)
        val main = launch()
        assertTrue(main.top is DriveTypeFragment)
        main.tap(R.id.layout_right_hand_drive)
        main.tap(R.id.btn_save_detail)

        // The seat side is stored both locally and as the synced value, and the metadata push
        // carries it with the user's timezone and metric unit.
        assertEquals("RIGHT", data.getDriverSeatSideLocal(app))
        assertEquals("RIGHT", data.getDriverSeatSide(app))
        assertTrue(main.top is HomeFragment)
        assertEquals(main.getString(R.string.title_home), main.container.pageTitle.text.toString())
        val pushed = stubUserMetadata()
        assertEquals("RIGHT", pushed.getString("driverSeatSide"))
        assertEquals("Europe/London", pushed.getString("timezone"))
        assertEquals("km", pushed.getString("metricUnit"))
    }

    @Test
    fun seatSideIsNotSavedOfflineAndAChangeFromProfileReturnsToProfile() {
        signIn(userType = "INSTALLER", seatSide = false)
        val main = launch()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        // Saving with no active network leaves DriveTypeFragment on top and the synced seat side
        // empty.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        main.tap(R.id.btn_save_detail)
        assertTrue(main.top is DriveTypeFragment)
        assertEquals("", data.getDriverSeatSide(app))

        shadowOf(connectivity).setActiveNetworkInfo(online)
        main.tap(R.id.btn_save_detail)
        // Back online, the seat side is changed from the profile screen instead of on first run.
        main.tap(R.id.tile_4)
        main.tap(R.id.layout_drivertype)
        assertTrue(main.top is DriveTypeFragment)
        main.tap(R.id.layout_right_hand_drive)
        main.tap(R.id.btn_save_detail)
        // The cast fails unless the save returned to the profile screen rather than home.
        val profile = main.top as ProfileFragment
        assertEquals("RIGHT", data.getDriverSeatSide(app))
        assertEquals(main.getString(R.string.label_driver_right),
            profile.requireView().findViewById<TextView>(R.id.tv_drivertype).text.toString())
        assertEquals("RIGHT", stubUserMetadata().getString("driverSeatSide"))
    }

    @Test
    fun profileDateFormatAndTimeZoneChoicesAreSavedAndPushed() {
        signIn(userType = "INSTALLER")
        val main = launch()
        main.tap(R.id.tile_4)
        val profile = main.top as ProfileFragment
        // For an INSTALLER user the profile page title is the installer string.
        assertEquals(main.getString(R.string.installer), main.container.pageTitle.text.toString())

        main.tap(R.id.layout_date_format)
        // tv_mdy stores the pattern MM/dd/yyyy H:mm both locally and as synced, shows it on
        // profile as MM/DD/YYYY and pushes it.
        dialogView(main).findViewById<View>(R.id.tv_mdy).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("MM/dd/yyyy H:mm", data.getLocalDateFormat(app))
        assertEquals("MM/dd/yyyy H:mm", data.getDateFormat(app))
        assertEquals("MM/DD/YYYY", profile.requireView().findViewById<TextView>(R.id.tv_date_format).text.toString())
        assertEquals("MM/dd/yyyy H:mm", stubUserMetadata().getString("dateFormat"))

        main.tap(R.id.layout_timezone)
        val list = dialogView(main).findViewById<RecyclerView>(R.id.timezone_list)
        // Only laid-out rows are children of the RecyclerView, so US/Eastern must be among the
        // rows drawn at first, or first throws.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.timezone_name).text.toString() == "US/Eastern" }
        row.findViewById<View>(R.id.timezone_item_parent).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("US/Eastern", data.getLocalTimeZone(app))
        assertEquals("US/Eastern", profile.requireView().findViewById<TextView>(R.id.tv_timezone).text.toString())
        val pushed = stubUserMetadata()
        assertEquals("US/Eastern", pushed.getString("timezone"))
        assertEquals("MM/dd/yyyy H:mm", pushed.getString("dateFormat"))

        // Made offline, the choice stays local and is pushed once the app is back online and resumes.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        main.tap(R.id.layout_date_format)
        dialogView(main).findViewById<View>(R.id.tv_dmy).performClick()
        ShadowLooper.idleMainLooper()
        // Offline, tv_dmy changes only the local format; the pushed dateFormat keeps the earlier
        // MM/dd/yyyy H:mm.
        assertEquals("MM/dd/yyyy H:mm", stubUserMetadata().getString("dateFormat"))
        shadowOf(connectivity).setActiveNetworkInfo(online)
        // A pause and resume with the network restored pushes the pending local value; afterwards
        // local, synced and pushed formats agree.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        ShadowLooper.idleMainLooper()
        assertEquals(data.getLocalDateFormat(app), stubUserMetadata().getString("dateFormat"))
        assertEquals(data.getLocalDateFormat(app), data.getDateFormat(app))
    }

    @Test
    fun signOutFromProfileClearsTheUserAndShowsLogin() {
        signIn(userType = "INSTALLER")
        val main = launch()
        main.tap(R.id.tile_4)
        main.tap(R.id.layout_logout)

        assertStarted(LoginActivity::class.java)
        assertTrue(main.isFinishing)
        assertEquals("", data.getFleetId(app))
        assertEquals("", data.getUserId(app))
        assertEquals("", data.getUserType(app))
        assertNull(stubSignedIn())
    }

    @Test
    fun afterTheActivityIsRecreatedTheOpenScreenStaysOnTop() {
        signIn()
        // setup() runs the activity up to resumed; recreate builds a new instance from its saved
        // state, which controller.get() then returns.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().tap(R.id.tile_3)
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val main = controller.get()
        // The restored screens only: home with help on top, no second start screen.
        assertEquals(listOf(HomeFragment::class.java, HelpFragment::class.java),
            main.container.childFragmentManager.fragments.map { it.javaClass })
        assertTrue(main.top is HelpFragment)
        assertEquals("Help", main.container.pageTitle.text.toString())
    }

    @Test
    fun helpAnswersOpenAndCloseOneAtATime() {
        signIn()
        val main = launch()
        main.tap(R.id.tile_3)
        val lists = ArrayList<RecyclerView>()
        val parent = main.top!!.requireView().findViewById<ViewGroup>(R.id.parent_layout)
        fun collect(v: View) {
            if (v is RecyclerView) lists.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(parent)
        // At least two question lists are needed to check that opening one answer closes an answer
        // in another list.
        assertTrue(lists.size >= 2)
        fun answer(list: RecyclerView, row: Int) = list.getChildAt(row).findViewById<View>(R.id.tv_description)
        fun tapQuestion(list: RecyclerView, row: Int) {
            list.getChildAt(row).findViewById<View>(R.id.question_layout).performClick()
            ShadowLooper.idleMainLooper()
            // A list changed while another is laid out is redrawn on the next frame.
            val root = main.window.decorView
            // Same fixed 1080 by 1920 measure and layout as Screens.show.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
        }

        // Answers start hidden; opening row 0 of the second list hides row 0 of the first, and
        // tapping an open question closes it.
        assertEquals(View.GONE, answer(lists[0], 0).visibility)
        tapQuestion(lists[0], 0)
        assertEquals(View.VISIBLE, answer(lists[0], 0).visibility)
        tapQuestion(lists[1], 0)
        assertEquals(View.VISIBLE, answer(lists[1], 0).visibility)
        assertEquals(View.GONE, answer(lists[0], 0).visibility)
        tapQuestion(lists[1], 0)
        assertEquals(View.GONE, answer(lists[1], 0).visibility)
    }
}
