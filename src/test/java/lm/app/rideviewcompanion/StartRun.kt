package lm.app.rideviewcompanion

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start: launches the manifest's launcher activity and lets the user's path run on,
 * printing and drawing each screen. The user taps Next through onboarding and signs in; then the
 * app is launched again as the signed-in user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {
    /** What the user taps on a screen that starts nothing by itself, by the id of the view. */
    private val taps = listOf(R.id.btnNext, R.id.login_btn)

    @Test
    fun firstLaunchThenSignedInLaunch() {
        TestUsers.useStubUsers()
        TestUsers.grantPermissions()
        val first = follow(launchIntent())
        assertEquals("MainActivity", first.javaClass.simpleName)
        val second = follow(launchIntent())
        assertEquals("MainActivity", second.javaClass.simpleName)
    }

    private fun launchIntent(): Intent =
        TestUsers.app.packageManager.getLaunchIntentForPackage(TestUsers.app.packageName)!!

    /** Runs activities from the intent on, tapping as the user would, until a screen rests. */
    private fun follow(start: Intent): Activity {
        var intent: Intent? = start
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val controller = Robolectric.buildActivity(type, intent).create()
            activity = controller.get()
            // As on a device, an activity that finishes in onCreate is not started or shown.
            if (!activity.isFinishing) {
                controller.start().postCreate(null).resume().visible()
                Screens.show(activity)
            }
            intent = nextStarted()
            var tapsLeft = 5
            while (intent == null && tapsLeft-- > 0) {
                val button = taps.firstNotNullOfOrNull { activity!!.findViewById<View>(it)?.takeIf { v -> v.isShown } } ?: break
                button.performClick()
                ShadowLooper.idleMainLooper()
                if (!activity!!.isFinishing) Screens.show(activity)
                intent = nextStarted()
            }
        }
        return activity!!
    }

    private fun nextStarted(): Intent? {
        ShadowLooper.idleMainLooper()
        return shadowOf(TestUsers.app).nextStartedActivity
    }
}
