/*
 * Checks the DashCamInfo DAO on a worker thread: inserting a row whose id is already stored
 * replaces that row, and getAll lists rows with the newest lastConnectedTimestamp first.
 */
package lm.app.rideviewcompanion.storage

import java.util.concurrent.Executors
import lm.app.rideviewcompanion.pojo.DashCamInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CompanionDbTest {
    @Test
    fun storesDashCamsNewestFirstAndReplacesById() {
        CompanionDb.instance = null
        val dao = CompanionDb.getInstance(RuntimeEnvironment.getApplication())!!.getDashCamInfoDao()!!
        // Room refuses queries on the main thread, as the app's callers run them in the background.
        val all = Executors.newSingleThreadExecutor().submit<List<DashCamInfo>> {
            dao.insert(DashCamInfo("cam-1", "First").apply { lastConnectedTimestamp = 100 })
            dao.insert(DashCamInfo("cam-2", "Second").apply { lastConnectedTimestamp = 200 })
            // cam-1 at 300 replaces the row stored at 100. Since 300 > 200, cam-1 comes before
            // cam-2 and carries the new name.
            dao.insert(DashCamInfo("cam-1", "First again").apply { lastConnectedTimestamp = 300 })
            dao.getAll()
        }.get()
        assertEquals(listOf("cam-1", "cam-2"), all.map { it.id })
        assertEquals("First again", all[0].name)
    }
}
