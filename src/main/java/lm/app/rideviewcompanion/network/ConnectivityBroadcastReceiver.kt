/*
 * Registers a connectivity callback and ties its removal to an activity's lifecycle, so the caller
 * never unregisters it by hand. The context supplies the ConnectivityManager, and the activity
 * supplies only the lifecycle whose ON_DESTROY event unregisters the callback.
 */
package lm.app.rideviewcompanion.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

abstract class ConnectivityBroadcastReceiver {
    companion object {
        @JvmStatic
        fun registerToActivityAndAutoUnregister(
            context: Context,
            activity: FragmentActivity,
            networkCallback: ConnectivityManager.NetworkCallback
        ) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From API 24 the callback follows the system default network; below that it hears any
            // network with the internet capability.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            } else {
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder().addCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    ).build(),
                    networkCallback
                )
            }

            activity.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    // Exceptions from unregistering, such as for a callback that is no longer
                    // registered, are swallowed so the destroy handler does not throw.
                    try {
                        connectivityManager.unregisterNetworkCallback(networkCallback)
                    } catch (ignored: Exception) {
                    }
                }
            })
        }
    }
}
