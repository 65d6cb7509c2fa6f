/*
 * Drives the app's start flow in Robolectric, from the splash through onboarding and sign-in to
 * the main screen, and checks which activity each step starts. Each test after the first sets the
 * shared "onboarding" preference so the splash skips onboarding, and the sign-in tests call the
 * TestUsers stub-user and permission helpers first. The last test instead points the
 * "auth.stub.file" system property at its own users file.
 */
package lm.app.rideviewcompanion.activities

import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.TestUsers
import lm.app.rideviewcompanion.TestUsers.app
import lm.app.rideviewcompanion.TestUsers.appPrefs
import lm.app.rideviewcompanion.TestUsers.assertStarted
import lm.app.rideviewcompanion.util.DataUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstLaunchWalksThreeOnboardingPagesThenSignIn() {
        // Only create() runs, and with the "onboarding" flag unset the next activity is expected
        // to be OnBoardingActivity.
        Robolectric.buildActivity(SplashActivity::class.java).create()
        assertStarted(OnBoardingActivity::class.java)

        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val next = onboarding.findViewById<View>(R.id.btnNext)
        next.performClick()
        next.performClick()
        // After two of the three clicks the flag is still false, so onboarding is only recorded on
        // the third page's click.
        assertTrue(!appPrefs().getBoolean("onboarding", false))
        next.performClick()
        assertTrue(appPrefs().getBoolean("onboarding", false))
        assertStarted(LoginActivity::class.java)
    }

    @Test
    fun signInAppliesTheUserAttributesThenOpensTheMainScreen() {
        // commit() writes the flag at once, before the activity reads it.
        appPrefs().edit().putBoolean("onboarding", true).commit()
        TestUsers.useStubUsers()
        TestUsers.grantPermissions()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.login_btn).performClick()
        // Sign-in hands back to the splash, which then routes onward.
        assertStarted(SplashActivity::class.java)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertStarted(MainActivity::class.java)
        // The signed-in user's attributes are expected to be stored and read back through
        // DataUtil.
        val data = DataUtil()
        assertEquals("fleet-1", data.getFleetId(app))
        assertEquals("driver-1", data.getDriverId(app))
        assertEquals("Europe/London", data.getLocalTimeZone(app))
        assertEquals("LEFT", data.getDriverSeatSide(app))
    }

    @Test
    fun offlineSignInEndsOnTheLoginScreen() {
        appPrefs().edit().putBoolean("onboarding", true).commit()
        TestUsers.useStubUsers()
        TestUsers.grantPermissions()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // With no active network info, the shadowed ConnectivityManager reports the phone as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Runs work posted to the main looper, so the splash's routing finishes before the check.
        ShadowLooper.idleMainLooper()
        assertStarted(LoginActivity::class.java)
    }

    @Test
    fun afterTheUserDeniesPermissionsComingBackToTheAppAsksAgain() {
        appPrefs().edit().putBoolean("onboarding", true).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash asked for permissions during setup, and this takes that request so it can be
        // answered.
        val first = shadowOf(splash.get()).lastRequestedPermission
        assertNotNull(first)
        // Gives one denied result per requested permission, in the same order.
        splash.get().onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
            IntArray(first.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        ShadowLooper.idleMainLooper()
        // Pausing and resuming stands for leaving and returning to the app. A request object that
        // is not the same instance shows the splash asked again.
        splash.pause().resume()
        assertTrue("permissions asked again", shadowOf(splash.get()).lastRequestedPermission !== first)
    }

    @Test
    fun aSignedInUserWhoseAttributesCannotBeAppliedIsSignedOutToTheLoginScreen() {
        appPrefs().edit().putBoolean("onboarding", true).commit()
        TestUsers.grantPermissions()
        // Signed in, but with no fleet in the attributes: the app signs the user out.
        val users = File.createTempFile("auth-users", ".json")
        users.writeText("""{"signedIn":"nobody","users":{"nobody":{"attributes":{"name":"No Fleet"}}}}""")
        System.setProperty("auth.stub.file", users.path)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertStarted(LoginActivity::class.java)
        // The stub file no longer holds "signedIn", so the sign-out was written back to it.
        assertTrue(!users.readText().contains("signedIn"))
    }
}
