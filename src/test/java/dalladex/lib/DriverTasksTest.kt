package dalladex.lib

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The SDK's deferred driver tasks, which it runs through callbacks.TaskRunnable on its own thread. */
@RunWith(RobolectricTestRunner::class)
class DriverTasksTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun driverLanguageIsStoredThenRemovedForTheDriver() {
        SmartCamera.addDriverLanguage(app, "fleet-1", "driver-1", "de")
        assertEquals(listOf("de"), onSdkThread { AppDatabase.getDao(app).activeLanguageCodes.map { it.languageCode } })

        SmartCamera.setDriverIdentity(app, "fleet-1", "driver-1")
        assertTrue(onSdkThread { AppDatabase.getDao(app).activeLanguageCodes }.isEmpty())
    }

    /** Runs after the tasks already posted to the SDK's thread, and returns the block's result. */
    private fun <T> onSdkThread(block: () -> T): T {
        var result: T? = null
        val done = CountDownLatch(1)
        MainHandler.getHandler().post { result = block(); done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result!!
    }
}
