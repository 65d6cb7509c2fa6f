package lm.app.rideviewcompanion

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import fleetapi.FleetApiServer
import java.io.File
import lm.app.rideviewcompanion.storage.CompanionDb
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Test set-up shared by the start tests: the sign-in stand-in's users, permissions, navigation. */
object TestUsers {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The fleet web API stand-in, started, with the app pointed at it (fleet.api.url) and driver1
     * signed in to a fresh app: onboarding seen, its database reopened, its permissions granted.
     */
    fun driverAgainstFleetApi(): FleetApiServer {
        CompanionDb.instance = null
        val server = FleetApiServer(File("stubs/fleetapi/fleet-data.json")).also { it.start() }
        System.setProperty("fleet.api.url", server.baseUrl())
        appPrefs().edit().putBoolean("onboarding", true).commit()
        useStubUsers("driver1")
        grantPermissions()
        return server
    }

    /** Points the sign-in stand-in at a fresh copy of the project's user file; signedIn names a session. */
    fun useStubUsers(signedIn: String? = null) {
        val text = File("stubs/auth-stub-users.json").readText()
        val file = File.createTempFile("auth-users", ".json")
        file.writeText(if (signedIn == null) text else text.replaceFirst("{", "{\"signedIn\":\"$signedIn\","))
        System.setProperty("auth.stub.file", file.path)
    }

    fun grantPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA
    )

    /** Android's HttpURLConnection takes PATCH; the JVM's refuses it unless listed (in place of TRACE, which nothing sends). */
    fun allowPatchRequests() {
        val field = java.net.HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST") val methods = field.get(null) as Array<String>
        if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
    }

    fun appPrefs() = app.getSharedPreferences("rideview_companion_preference", Context.MODE_PRIVATE)

    /** Asserts that the activity started next is of the given class. */
    fun assertStarted(expected: Class<out Activity>) {
        ShadowLooper.idleMainLooper()
        assertEquals(expected.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    /** Inserts a row into a table, giving every NOT NULL column 0 unless values names it. */
    fun insertRow(db: SupportSQLiteDatabase, table: String, values: Map<String, Any?>) {
        val row = ContentValues()
        db.query("PRAGMA table_info(`$table`)").use { c -> while (c.moveToNext()) if (c.getInt(3) == 1) row.put(c.getString(1), 0) }
        values.forEach { (k, v) -> if (v == null) row.putNull(k) else row.put(k, v.toString()) }
        db.insert(table, SQLiteDatabase.CONFLICT_ABORT, row)
    }
}
