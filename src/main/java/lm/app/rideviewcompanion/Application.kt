/*
 * Runs app start-up: it forces the light theme, sets up Cognito through CognitoUtil, initialises
 * Firebase and tags Crashlytics reports with build keys. It also owns the IO coroutine scope and
 * the logJob handle that the log-capture task and the cancel helper share.
 */
package lm.app.rideviewcompanion

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.amplifyframework.AmplifyException
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import lm.app.rideviewcompanion.util.CognitoUtil

internal class Application: MultiDexApplication(){

    companion object {
        var started = false
    }

    internal val isRelease: Boolean = true
    /**
     * Built on a plain Job, so an uncaught failure in any launched child cancels the scope, and
     * later launches start nothing.
     */
    internal val scope = CoroutineScope(Job() + Dispatchers.IO)
    /**
     * Set by LogWriterTask when capture starts; null until then.
     */
    internal var logJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        try {
            CognitoUtil.configure(this)
        } catch (e: AmplifyException) {
            e.localizedMessage
        }
        // FirebaseInitProvider does this before onCreate on a device; a host that starts providers
        // later (Robolectric) needs it here. A second call returns the app already made.
        FirebaseApp.initializeApp(this)
        // isRelease is fixed to true, so these keys are set on every start.
        if (isRelease)
        {
            Firebase.crashlytics.setCustomKey("buildType", "release")
            Firebase.crashlytics.setCustomKey("buildBrand", "lm")
            Firebase.crashlytics.setCustomKey("buildEndPoint", "prod")
        }
    }

    override fun onTerminate() {
        super.onTerminate()
    }

}
