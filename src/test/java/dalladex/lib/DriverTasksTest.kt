/*
 * Checks that SmartCamera's driver tasks, run on the SDK's thread, store an active driver language
 * and that setting the driver's identity afterwards leaves no active language.
 */
package dalladex.lib

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The SDK's deferred driver tasks, which it runs through callbacks.TaskRunnable on its own thread. */
@RunWith(RobolectricTestRunner::class)
class DriverTasksTest {
    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val sdk = SdkAgainstStandIn(fleetApi = false, grantPermissions = false)

    @Test
    fun driverLanguageIsStoredThenRemovedForTheDriver() {
        SmartCamera.addDriverLanguage(app, "fleet-1", "driver-1", "de")
        // Read through onSdkThread, because Room refuses the main thread and because it runs after
        // the task addDriverLanguage posted.
        assertEquals(listOf("de"), sdk.onSdkThread { AppDatabase.getDao(app).activeLanguageCodes.map { it.languageCode } })

        SmartCamera.setDriverIdentity(app, "fleet-1", "driver-1")
        assertTrue(sdk.onSdkThread { AppDatabase.getDao(app).activeLanguageCodes }.isEmpty())
    }
}
