/*
 * Decides where the app goes at start-up. On first launch it opens onboarding. Otherwise it checks
 * a fixed set of runtime permissions on each resume, requests any that are missing, and starts
 * sign-in once all of them are held. Sign-in uses Amplify Auth: a session with a stored user id
 * goes to MainActivity, a session without one loads user attributes first, and no session opens
 * the hosted web sign-in. The boolean fields link the asynchronous permission dialog with
 * onResume, and signInStarted stops the sign-in flow from starting twice.
 */
package lm.app.rideviewcompanion.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.amplifyframework.AmplifyException
import com.amplifyframework.core.Amplify

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.exceptions.UninitializedException
import lm.app.rideviewcompanion.main.UserDataController
import lm.app.rideviewcompanion.network.ConnectivityBroadcastReceiver
import lm.app.rideviewcompanion.util.CognitoUtil
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.MessageUtil
import lm.app.rideviewcompanion.util.NetworkUtil
import lm.app.rideviewcompanion.util.SharedPrefUtil

class SplashActivity : AppCompatActivity() {
    val tag: String = "SplashActivity"
    /**
     * Rebuilt on each onResume that is not waiting on a dialog, so it holds only the permissions
     * missing at that check. onResume also reads it to decide whether to repeat the denial
     * message.
     */
    private val permissionsToRequest = ArrayList<String>()
    /**
     * Tags the permission request so onRequestPermissionsResult can match the answer to it.
     */
    private val PERMISSIONS_REQUEST_CODE = 12939
    /**
     * Set when sign-in begins and reset only when signIn finds no network. Repeated onResume calls
     * after all permissions are granted therefore do not fetch the auth session again.
     */
    private var signInStarted = false
    private var permissionsGranted = false
    private var permissionDenied = false
    /**
     * True while a permission request is open, so onResume does not issue a second request before
     * the first is answered.
     */
    private var permissionRequestPending = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)
        val image = findViewById<ImageView>(R.id.RVC_Image);
        val prefManager = SharedPrefUtil(this)
        // The flag defaults to false, so on a fresh install the onboarding screen opens and this
        // activity finishes. The !! throws if prefs is null.
        if(!prefManager.prefs?.getBoolean(prefManager.onboardingKey, false)!!){
            val intent = Intent(this, OnBoardingActivity::class.java)
            startActivity(intent)
            finish()
        }
        else {
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                }

                override fun onLost(network: Network) {
                }
            }

            ConnectivityBroadcastReceiver.registerToActivityAndAutoUnregister(this, this, networkCallback)
            // Cleared so the first onResume runs the permission check.
            permissionRequestPending = false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Posting to the main looper defers the handling until the current callback returns.
        // onResume reads the same fields on that thread.
        Handler(Looper.getMainLooper()).post {
            when {
                // Results for any other request code are ignored, and permissionRequestPending is
                // left as it was.
                requestCode == PERMISSIONS_REQUEST_CODE -> {
                    // A single denied entry fails the whole set. An empty grantResults array
                    // means the request was interrupted, so it counts as not granted.
                    permissionsGranted = grantResults.isNotEmpty()
                    for (grantResult in grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            // User has not granted permissions so display a message to stop the User. Look
                            // snackBar in onResume method
                            permissionsGranted = false
                            // permissionDenied stays set until a later onResume, which shows
                            // the message again and asks again.
                            permissionDenied = true
                            break
                        }
                    }
                    if (permissionsGranted) {
                        onPermissionsGranted() // All permissions granted so can continue.
                    } else {
                        MessageUtil().snackBar(
                            findViewById(android.R.id.content),
                            null,
                            getString(R.string.permissions_try_again),
                            resources.getColor(R.color.red)
                        )
                    }
                    // Cleared whatever the outcome, so the next onResume checks again and
                    // re-requests anything still missing.
                    permissionRequestPending = false
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The message is repeated only if a permission asked for last time is still missing. If
        // the user has since granted everything in system settings, no message is shown.
        if (permissionDenied && permissionsToRequest.any { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }) {
            MessageUtil().snackBar(
                findViewById(android.R.id.content),
                null,
                getString(R.string.permissions_try_again),
                resources.getColor(R.color.red)
            )
        }
        // While a request is open the whole check is skipped.
        if(!permissionRequestPending){
            // Cleared before the list is rebuilt, so the message above shows at most once per
            // denial.
            permissionDenied = false
            var writePermission: Int
            var locationPermission: Int
            var lockPermission: Int
            var internetPermission: Int
            var networkStatePermission: Int
            var wifiPermission: Int
            var changePermission: Int
            var changeNetworkPermission: Int

            // Clearing first keeps entries from piling up when onResume runs again.
            permissionsToRequest.clear()
            writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            lockPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK)
            internetPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
            networkStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
            wifiPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
            changePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE)
            changeNetworkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE)
            if(wifiPermission != PackageManager.PERMISSION_GRANTED){
                permissionsToRequest.add(Manifest.permission.ACCESS_WIFI_STATE)
            }
            if(changePermission != PackageManager.PERMISSION_GRANTED){
                permissionsToRequest.add(Manifest.permission.CHANGE_WIFI_STATE)
            }
            if(changeNetworkPermission != PackageManager.PERMISSION_GRANTED){
                permissionsToRequest.add(Manifest.permission.CHANGE_NETWORK_STATE)
            }
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if(lockPermission != PackageManager.PERMISSION_GRANTED){
                permissionsToRequest.add(Manifest.permission.WAKE_LOCK)
            }
            if(internetPermission != PackageManager.PERMISSION_GRANTED){
                permissionsToRequest.add(Manifest.permission.INTERNET)
            }
            if(networkStatePermission != PackageManager.PERMISSION_GRANTED){
                permissionsToRequest.add(Manifest.permission.ACCESS_NETWORK_STATE)
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                permissionsToRequest.add(Manifest.permission.CAMERA)
            }
            // Example: if only CAMERA and ACCESS_FINE_LOCATION are missing, the list holds those
            // two and one dialog asks for both. If nothing is missing, sign-in starts at once.
            if (permissionsToRequest.isEmpty()) {
                permissionsGranted = true
                onPermissionsGranted()
            } else {
                ActivityCompat.requestPermissions(
                    this, permissionsToRequest.toTypedArray(),
                    PERMISSIONS_REQUEST_CODE
                )
                // Set after the request call, so the resume that follows the dialog skips the
                // check above.
                permissionRequestPending = true
            }
        }
    }

    // Once all the permissions are granted this method is called and sign in will begin.
    fun onPermissionsGranted() {
        // Only the first call goes on. Later calls from onResume or from the permission result do
        // nothing until signIn resets the flag.
        if(!signInStarted){
            signInStarted = true
            try {
                // Throwing here jumps to the catch, which configures Amplify and then calls signIn
                // directly without fetching a session.
                if (!CognitoUtil.isInitialized) {
                    throw UninitializedException()
                }
                // Both callbacks switch to the UI thread because they start activities and show
                // snackbars.
                Amplify.Auth.fetchAuthSession(
                    { authSession ->
                        runOnUiThread {
                            if (authSession.isSignedIn) {
                                val dataUtil = DataUtil()
                                // A signed-in session with no stored user id means local user data
                                // is missing, so attributes are loaded before moving on.
                                if(dataUtil.getUserId(this@SplashActivity).isNullOrEmpty()){
                                    fetchUserDetails()
                                }
                                else{
                                    // DEFAULT_CODE is 0, so the switch to MainActivity runs with
                                    // no delay once the current main-thread message finishes.
                                    Handler(Looper.getMainLooper()).postDelayed(SwitchToMainActivityTask(this@SplashActivity), DEFAULT_CODE.toLong())
                                }
                            } else {
                                signIn()
                            }
                        }
                    },
                    { error ->
                        runOnUiThread {
                            // Any error while fetching the session is treated as being signed out.
                            signIn()
                        }
                    }
                )
            } catch (e: UninitializedException) {
                try {
                    CognitoUtil.configure(this)
                    signIn()
                } catch (e1: AmplifyException) {
                    // If configuration fails, Amplify cannot be used, so the user is sent to
                    // LoginActivity.
                    navigateToLogin()
                }
            }
        }
    }

    /**
     * Loads the user's attributes and hands them to UserDataController. If it accepts them,
     * MainActivity opens. A false result or an error leads to signOut.
     */
    fun fetchUserDetails(){
        try {
            CognitoUtil.getUserAttributes(
                { userAttributes ->
                    runOnUiThread {
                        val userDataController =  UserDataController()
                        if(userDataController.applyUserAttributes(this@SplashActivity, userAttributes)){
                            Handler(Looper.getMainLooper()).postDelayed(SwitchToMainActivityTask(this@SplashActivity), DEFAULT_CODE.toLong())
                        }
                        else{
                            signOut()
                        }
                    }
                },
                { throwable ->
                    runOnUiThread {
                        signOut()
                    }
                }
            )
        } catch (e: UninitializedException) {
            try {
                CognitoUtil.configure(this)
                // After configuring, it signs out instead of retrying the attribute fetch.
                signOut()
            } catch (e1: AmplifyException) {
                navigateToLogin()
            }
        }
    }

    fun signOut(){
        // Offline, no sign-out is attempted. A closable message is shown and LoginActivity opens
        // with local data left in place.
        if(NetworkUtil.isNetworkConnected(this@SplashActivity)){
            try {
                CognitoUtil.signOut(
                    { // Handle sign-out success
                        runOnUiThread {
                            // A successful sign-out clears local data and then opens
                            // LoginActivity.
                            DataUtil().clearAll(this@SplashActivity)
                            navigateToLogin()
                        }
                    },
                    { throwable ->
                        runOnUiThread {
                            // A failed sign-out goes back to web sign-in rather than to
                            // LoginActivity.
                            signIn()
                        }
                    }
                )
            } catch (e: UninitializedException) {
                try {
                    CognitoUtil.configure(this)
                    // After configuring, it goes to signIn rather than retrying the sign-out.
                    signIn()
                } catch (e1: AmplifyException) {
                    navigateToLogin()
                }
            }
        }
        else{
            MessageUtil().snackBarWithClose(
                findViewById(android.R.id.content),
                null,
                resources.getString(R.string.no_internet_access),
                resources.getColor(R.color.red),
                resources.getColor(R.color.dark_grey)
            )
            navigateToLogin()
        }
    }

    /**
     * Opens the hosted web sign-in when a network is available. A complete result leads to
     * fetchUserDetails. An incomplete result or an error starts the web sign-in again.
     */
    fun signIn(){
        if(NetworkUtil.isNetworkConnected(this@SplashActivity)){
            try {
                if (!CognitoUtil.isInitialized) {
                    throw UninitializedException()
                }
                Amplify.Auth.signInWithWebUI(
                    this, // Activity context
                    { signInResult ->
                        // Handle successful sign-in
                        runOnUiThread {
                            if(signInResult.isSignInComplete){
                                fetchUserDetails()
                            }
                            else{
                                signIn()
                            }
                        }
                    },
                    { throwable ->
                        runOnUiThread {
                            signIn()
                        }
                    }
                )
            } catch (e: UninitializedException) {
                try {
                    CognitoUtil.configure(this)
                    // Once configured, the call repeats and now passes the initialization check.
                    signIn()
                } catch (e1: AmplifyException) {
                    navigateToLogin()
                }
            }
        }
        else{
            MessageUtil().snackBarWithClose(
                findViewById(android.R.id.content),
                null,
                resources.getString(R.string.no_internet_access),
                resources.getColor(R.color.red),
                resources.getColor(R.color.dark_grey)
            )
            // Reset so that a later onPermissionsGranted call can start sign-in again.
            signInStarted = false
            navigateToLogin()
        }
    }

    /**
     * Finishing removes this screen from the back stack, so Back from LoginActivity does not
     * return here.
     */
    fun navigateToLogin(){
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result for this request code sends the user to LoginActivity. Every result
        // is still passed to the superclass afterwards.
        if (requestCode == 49281 && resultCode == RESULT_CANCELED) {
            navigateToLogin()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keeps a direct reference to the activity. It is posted once a session and user data are in
     * place, and it replaces the splash with MainActivity.
     */
    private class SwitchToMainActivityTask(private val activity: SplashActivity) :
        Runnable {

        override fun run() {
            val intent = Intent(activity, MainActivity::class.java)
            activity.startActivity(intent)

            // Call the finish() method on the provided activity
            activity.finish()
        }
    }

    companion object{
        /**
         * Used in milliseconds as the postDelayed delay before MainActivity opens.
         */
        val DEFAULT_CODE = 0
    }
}
