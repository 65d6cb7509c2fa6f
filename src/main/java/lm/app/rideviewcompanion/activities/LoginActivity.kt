/*
 * Handles the login screen's single button. On a click it first makes sure CognitoUtil is
 * configured, then checks for a network connection. If both succeed it opens SplashActivity and
 * closes this screen. A configure failure or a missing connection shows a dismissible snackbar and
 * keeps the user here to try again.
 */
package lm.app.rideviewcompanion.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.amplifyframework.AmplifyException
import com.google.android.material.button.MaterialButton

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.util.CognitoUtil
import lm.app.rideviewcompanion.util.MessageUtil
import lm.app.rideviewcompanion.util.NetworkUtil

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val loginBtn = findViewById<MaterialButton>(R.id.login_btn)
        loginBtn.setOnClickListener {
            val cognitoUtil = CognitoUtil

            // Configuration runs only while CognitoUtil reports itself uninitialized, so later
            // taps skip it.
            if (!CognitoUtil.isInitialized) {
                try {
                    cognitoUtil.configure(this)
                } catch (exception: AmplifyException) {
                    MessageUtil().snackBarWithClose(
                        findViewById(android.R.id.content),
                        msg = resources.getString(R.string.sign_in_failed),
                        msgColor = resources.getColor(R.color.title_color),
                        bgColor = resources.getColor(R.color.colorAccent)
                    )
                    // Returning here skips the network check, so a failed configure never reaches
                    // SplashActivity.
                    return@setOnClickListener
                }
            }

            when(NetworkUtil.isNetworkConnected(this)) {
                true -> {
                    startActivity(Intent(this, SplashActivity::class.java))
                    // Finishing removes the login screen from the back stack, so pressing Back
                    // from SplashActivity does not return here.
                    finish()
                }
                else-> {
                    // When offline, the user stays on this screen and can tap again to retry.
                    MessageUtil().snackBarWithClose(
                        findViewById(android.R.id.content),
                        msg = resources.getString(R.string.no_internet_access),
                        msgColor = resources.getColor(R.color.title_color),
                        bgColor = resources.getColor(R.color.colorAccent)
                    )
                }
            }
        }
    }
}
