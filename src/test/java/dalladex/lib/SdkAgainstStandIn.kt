package dalladex.lib

import android.app.AlarmManager
import android.app.Notification
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import fleetapi.FleetApiServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import lm.app.rideviewcompanion.TestUsers
import lm.app.rideviewcompanion.TestUsers.app
import lm.app.rideviewcompanion.dalladex.LMController
import lm.app.rideviewcompanion.dalladex.LMEventListener
import lm.app.rideviewcompanion.main.MainViewModel
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The SDK as a test finds it (a rule: `@get:Rule val sdk = SdkAgainstStandIn()`): its statics (core,
 * camera, components, logger, which outlive a test in this JVM) and its database reset, the storage
 * permissions granted ([grantPermissions]). With [fleetApi] its web API is pointed (dalladex.webapi.url)
 * at the fleet web API stand-in on a network with internet, and after the test the SDK's components
 * finish; what the test left on the SDK's thread runs before the next test resets what it uses. With
 * [codecs] the phone has the host's H.264 codecs ([Footage]). The test starts the SDK as its caller
 * does ([startAsTheApp], [initialize]).
 */
class SdkAgainstStandIn(
    private val fleetApi: Boolean = true,
    private val grantPermissions: Boolean = true,
    private val codecs: Boolean = false,
) : ExternalResource() {
    private var fleetApiServer: FleetApiServer? = null
    val server: FleetApiServer get() = fleetApiServer!!
    private var service: ServiceController<LMServiceImpl>? = null
    private var startId = 0

    override fun before() {
        // What an earlier test left on the SDK's thread (which outlives it) runs before the database is reset under it.
        idleSdkThread()
        listOf("initialized" to false, "dallaDex" to null, "camera" to null).forEach { (name, value) ->
            DriverMonitor::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        DallaDex.initialized = false
        DallaDex.serviceHandler = null
        LocalBroadcaster.instance = null
        TripStorageManager.instance = null
        LMExternalBroadcastReceiver.registered = false
        synchronized(LMService.runningComponents) { LMService.runningComponents.clear() }
        resetAppDatabase()
        if (fleetApi) {
            fleetApiServer = FleetApiServer(File("stubs/fleetapi/fleet-data.json")).also { it.start() }
            System.setProperty(HttpRequests.WEB_API_URL_PROPERTY, server.baseUrl())
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }
        if (grantPermissions) TestUsers.grantPermissions()
        if (codecs) Footage.installCodecs()
    }

    override fun after() {
        LogHandler.logger = null
        fleetApiServer?.let {
            runServicesUntil { synchronized(LMService.runningComponents) { LMService.runningComponents.isEmpty() } }
            it.stop()
            System.clearProperty(HttpRequests.WEB_API_URL_PROPERTY)
        }
        idleSdkThread()
        if (codecs) ShadowMediaCodec.clearCodecs()
    }

    /** Starts the SDK as the app's LMController does, and waits until what that posts to the SDK's thread has run. */
    fun startAsTheApp() {
        val viewModel = MainViewModel()
        LMController(app, viewModel, LMEventListener(app, viewModel))
        idleSdkThread()
    }

    /** Starts the SDK as a caller outside the app does (the README's "Using the SDK"). */
    fun initialize(listener: EventListener = object : EventListener() {}) {
        DriverMonitor.setEventListener(listener)
        DriverMonitor.initialize(app, object : NotificationProvider(7) {
            override fun notificationForTrip() = Notification.Builder(app, "trips").setContentTitle("Trip").build()
            override fun notificationForDataUpload(): Notification? = null
            override fun notificationForDVRRequest(): Notification? = null
        })
    }

    /** Runs block on the SDK's DriverMonitor thread after what is already posted there (Room refuses the main thread). */
    fun <T> onSdkThread(block: () -> T): T {
        if (MainHandler.getHandler().looper.isCurrentThread) return block()
        var result: Result<T>? = null
        val done = CountDownLatch(1)
        MainHandler.getHandler().post { result = runCatching(block); done.countDown() }
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return result!!.getOrThrow()
    }

    /** Waits until the SDK's DriverMonitor thread has run what was posted to it. */
    fun idleSdkThread() = onSdkThread { }

    /** Hands each LMService start the SDK asks for to the service, as Android would, until done() holds (checked on the SDK's thread). */
    fun runServicesUntil(done: () -> Boolean) {
        repeat(1000) {
            ShadowLooper.idleMainLooper()
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                if (intent.component?.className != LMServiceImpl::class.java.name || intent.getBooleanExtra("stop", false)) continue
                val controller = service ?: Robolectric.buildService(LMServiceImpl::class.java).create().also { service = it }
                controller.withIntent(intent).startCommand(0, ++startId)
            }
            if (onSdkThread { runCatching(done).getOrDefault(false) }) return
            Thread.sleep(20)
        }
        fail("the SDK did not get there; requests: " + server.requests)
    }

    /** A push message as Pushy delivers it: a "pushy.me" broadcast with the message's fields as extras. */
    fun push(vararg fields: Pair<String, Any>) {
        val intent = Intent("pushy.me")
        fields.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        app.sendBroadcast(intent)
    }

    /** Fires the SDK's periodic alarm, as AlarmManager does when it is due. */
    fun fireAlarm() {
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single().operation!!.send()
    }

    fun dvrStatus(notificationId: String) = AppDatabase.getInstance(app).openHelper.readableDatabase
        .query("SELECT status FROM dvr_request WHERE notification_id = ?", arrayOf(notificationId)).use { if (it.moveToFirst()) it.getInt(0) else null }

    fun replyStatus(notificationId: String) = server.latestReply(notificationId)?.path("status")?.asText()
}
