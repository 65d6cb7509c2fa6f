/*
 * Shows Snackbar messages with a shared background drawable and caller-supplied colors. When a
 * fragment is given, each snackbar is tied to it and dismissed when its lifecycle reaches
 * ON_DESTROY. snackBar and snackBarWithTextColor show a short snackbar at once. snackBarWithClose
 * hands off to the companion version, which builds an indefinite snackbar with a CLOSE action.
 * That version shows the snackbar only when there is no fragment or the fragment is visible, and
 * dismisses it after three seconds.
 */
package lm.app.rideviewcompanion.util

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.snackbar.Snackbar
import lm.app.rideviewcompanion.R

class MessageUtil {

    /**
     * Utility class for building simple messages based on Snackbar class
     */
    fun snackBar(view: View, fragment: Fragment?, message: String, backgroundColorId: Int) {
        // backgroundColorId goes to setBackgroundTint, which takes a color int.
        val snack = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .setBackgroundTint(backgroundColorId)
        // Every snackbar here uses this same background drawable.
        snack.view.setBackgroundResource(R.drawable.snackbar_background)
        snack.show()
        if (fragment != null && fragment.lifecycle != null) {
            fragment.lifecycle
                    .addObserver(object : LifecycleObserver {
                        // Each call adds its own observer. Any exception from dismiss is ignored.
                        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                        fun onDestroy() {
                            try {
                                snack.dismiss()
                            } catch (e: Exception) {
                            }
                        }
                    })
        }
    }

    /**
     * Like snackBar, with the message shown in foregroundTextColorId.
     */
    fun snackBarWithTextColor(view: View, fragment: Fragment?, message: String, backgroundColorId: Int, foregroundTextColorId: Int) {
        // foregroundTextColorId goes to setTextColor, which takes a color int.
        val snack = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .setBackgroundTint(backgroundColorId)
                .setTextColor(foregroundTextColorId)
        snack.view.setBackgroundResource(R.drawable.snackbar_background)
        snack.show()
        if (fragment != null && fragment.lifecycle != null) {
            fragment.lifecycle
                    .addObserver(object : LifecycleObserver {
                        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                        fun onDestroy() {
                            try {
                                snack.dismiss()
                            } catch (e: Exception) {
                            }
                        }
                    })
        }
    }

    /**
     * Instance form of the companion snackBarWithClose: msg on bgColor, text and CLOSE in msgColor.
     */
    fun snackBarWithClose(view: View, fragment: Fragment? = null, msg: String, bgColor: Int, msgColor: Int) {
        // Because fragment defaults to null, a call without one shows the snackbar
        // unconditionally.
        Companion.snackBarWithClose(this, view, fragment, msg, bgColor, msgColor)
    }

    companion object {
        @JvmStatic
        fun snackBarWithClose(util: MessageUtil?, view: View, fragment: Fragment?, message: String, backgroundColorId: Int, foregroundTextColorId: Int) {
            // LENGTH_INDEFINITE means Snackbar never hides it by itself. The CLOSE action, the
            // delayed dismiss below and the fragment's ON_DESTROY are the only ways it goes away.
            val snack = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                    .setBackgroundTint(backgroundColorId)
                    .setTextColor(foregroundTextColorId)
                    .setActionTextColor(foregroundTextColorId)
            snack.view.setBackgroundResource(R.drawable.snackbar_background)
            // The CLOSE action uses the same color as the message text.
            snack.setAction("CLOSE") { info: View? -> snack.dismiss() }
            // The observer is added before the visibility check, so it is registered even when the
            // snackbar is never shown.
            if (fragment != null && fragment.lifecycle != null) {
                fragment.lifecycle
                        .addObserver(object : LifecycleObserver {
                            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                            fun onDestroy() {
                                try {
                                    snack.dismiss()
                                } catch (e: Exception) {
                                }
                            }
                        })
            }

            /**
             * Check if fragment is visible before showing message
             */
            if (fragment == null || fragment.isVisible) {
                // Shown only for no fragment or a visible fragment. An invisible fragment's
                // message is dropped, not queued.
                snack.show()
                // Runs on the main looper 3000 ms after showing. It fires even if the user already
                // pressed CLOSE, and any exception from that second dismiss is caught.
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        snack.dismiss()
                    } catch (e: Exception) {
                    }
                }, 3000L) // 3 seconds
            }
        }
    }
}
