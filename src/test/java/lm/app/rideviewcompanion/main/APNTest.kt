/*
 * Tests APN storage: saving an APN from MainActivity's screens, the APNDao queries on the
 * preferred flag and row state, and APNProcessor's delete and prefer calls with no dashcam
 * connected. Each test gets a freshly fetched CompanionDb with emptied tables. All DAO calls go
 * through db() on one worker thread, and waitFor idles the main looper until asynchronous results
 * show up.
 */
package lm.app.rideviewcompanion.main

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProviders
import java.util.concurrent.Executors
import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.TestUsers
import lm.app.rideviewcompanion.TestUsers.appPrefs
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.dalladex.LMController
import lm.app.rideviewcompanion.dalladex.LMEventListener
import lm.app.rideviewcompanion.storage.CompanionDb
import lm.app.rideviewcompanion.ui.main.APNDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class APNTest {
    private lateinit var dao: APNDao
    /**
     * A single worker runs every DAO call of a test in the order it was submitted.
     */
    private val background = Executors.newSingleThreadExecutor()

    /** Room refuses the main thread, so DAO work runs on a worker as in the app. */
    private fun <T> db(block: APNDao.() -> T): T = background.submit<T> { dao.block() }.get()

    /**
     * Makes up to 200 rounds of idling the main looper and sleeping 20 ms, about 4 s, then idles
     * once more and fails with "condition not reached".
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        assertTrue("condition not reached", condition())
    }

    @Before
    fun setUp() {
        // Drops the CompanionDb instance cached from an earlier test before getInstance is called.
        CompanionDb.instance = null
        val database = CompanionDb.getInstance(TestUsers.app)!!
        dao = database.getApnDao()!!
        // The database file outlives a test here, so each test starts from empty tables.
        background.submit { database.clearAllTables() }.get()
    }

    @Test
    fun addingAPreferredApnOnTheScreensStoresItPendingWithoutADashcam() {
        appPrefs().edit().putBoolean("onboarding", true).commit()
        TestUsers.useStubUsers("driver1")
        TestUsers.grantPermissions()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.getContainerFragment()!!.showApnList()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.btn_add_apn).performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<TextView>(R.id.name_et).setText("Work")
        // The APN is typed with spaces around it but is found below as "internet.example", so
        // saving trims it.
        activity.findViewById<TextView>(R.id.apn_et).setText(" internet.example ")
        activity.findViewById<TextView>(R.id.mcc_et).setText("234")
        activity.findViewById<TextView>(R.id.mnc_et).setText("15")
        activity.findViewById<SwitchCompat>(R.id.switch_prefer).isChecked = true
        activity.findViewById<View>(R.id.btn_save).performClick()

        val viewModel = ViewModelProviders.of(activity).get(MainViewModel::class.java)
        // Saving is asynchronous, so this waits until the view model's list holds the one row.
        waitFor { viewModel.apnList.value?.size == 1 }
        val stored = db { findByApnMccMnc("internet.example", "234", "15") }!!
        // With no dashcam to sync to, the row stays in the new state.
        assertEquals(APNConfigData.APN_STATE_NEW, stored.state)
        assertEquals("Work", stored.name)
        assertEquals(true, db { getPreferred() }?.preferred)
        // The editor is closed and the list screen shows the stored APN.
        waitFor { activity.findViewById<RecyclerView>(R.id.apn_list)?.adapter?.itemCount == 1 }
    }

    @Test
    fun onlyOneRowStaysPreferredAndPendingStatesMoveOnSyncAndDelete() {
        // Three rows with distinct MNCs: C starts synced, while A and B keep the state they were
        // built with.
        val a = APNConfigData("A", "apn.a", "001", "01", "")
        val b = APNConfigData("B", "apn.b", "001", "02", "")
        val c = APNConfigData("C", "apn.c", "001", "03", "").apply { state = APNConfigData.APN_STATE_SYNCED }
        db { insertConfig(a); insertConfig(b); insertConfig(c) }

        // Clearing first, then setting, leaves A as the only preferred row.
        db { clearPreferred(); setPreferred("apn.a", "001", "01") }
        // The DAO returns counts of changed rows: clearing unsets just A, and setting marks just
        // B.
        assertEquals(1, db { clearPreferred() })
        assertEquals(1, db { setPreferred("apn.b", "001", "02") })
        assertEquals("apn.b", db { getPreferred() }!!.APN)
        // Across states -1, 1 and 2, B is the only preferred row.
        assertEquals(listOf("apn.b"), db { findByStates(-1, 1, 2) }.filter { it.preferred == true }.map { it.APN })

        // A deleted row (state 2) leaves the active list; a sync turns pending rows to 1 and
        // removes the deleted ones, without touching the rest.
        val cId = db { findByApn("apn.c") }!!.id
        // Marks C deleted (state 2) by its id, so getActiveConfigs leaves it out.
        db { updateStateById(cId) }
        assertEquals(setOf("apn.a", "apn.b"), db { getActiveConfigs() }.map { it.APN }.toSet())
        // C keeps state 2, while A and B, still pending, move to 1.
        db { resetPendingStates() }
        assertEquals(listOf(2), db { findByApn("apn.c") }!!.let { listOf(it.state) })
        assertEquals(setOf(1), db { getActiveConfigs() }.map { it.state }.toSet())
        // Removes the rows in state 2, so C is gone and A and B remain.
        db { deleteByState() }
        assertNull(db { findByApn("apn.c") })
        assertEquals(setOf("apn.a", "apn.b"), db { findByStates(-1, 1, 2) }.map { it.APN }.toSet())
    }

    @Test
    fun offlineDeleteAndPreferOnlyMarkRowsAndAnUnknownNameFails() {
        val viewModel = MainViewModel()
        // The controller is built with a new view model and listener and no dashcam link, so the
        // processor takes its offline path.
        val controller = LMController(TestUsers.app, viewModel, LMEventListener(TestUsers.app, viewModel))
        val processor = APNProcessor(TestUsers.app, DataToMainDevice(controller), dao)
        db {
            insertConfig(APNConfigData("A", "apn.a", "001", "01", "").apply { preferred = true })
            insertConfig(APNConfigData("B", "apn.b", "001", "02", ""))
        }
        val results = ArrayList<Boolean?>()
        // Each call reports a Boolean? to its callback, and results keeps these in the order they
        // arrive.
        processor.deleteAPNList(listOf("apn.a"), viewModel) { results.add(it) }
        waitFor { results.size == 1 }
        // Without a dashcam the row is only marked deleted, stays stored, and no APN stays preferred.
        assertEquals(APNConfigData.APN_STATE_DELETED, db { findByApn("apn.a") }!!.state)
        assertNull(db { getPreferred() })
        // The view model's list drops the row marked deleted.
        assertEquals(listOf("apn.b"), viewModel.apnList.value!!.map { it.APN })

        processor.preferAPN("apn.b", viewModel) { results.add(it) }
        processor.preferAPN("apn.none", viewModel) { results.add(it) }
        waitFor { results.size == 3 }
        // The results are: the delete succeeds, preferring B succeeds, and preferring the unknown
        // "apn.none" fails.
        assertEquals(listOf(true, true, false), results)
        assertEquals("apn.b", db { getPreferred() }!!.APN)
        // Preferring B changes its flag and moves its state to new.
        assertEquals(APNConfigData.APN_STATE_NEW, db { findByApn("apn.b") }!!.state)
        // Ends the processor's worker looper once its queued messages are done, so its thread does
        // not outlive the test.
        processor.workerHandler.looper.quitSafely()
    }
}
