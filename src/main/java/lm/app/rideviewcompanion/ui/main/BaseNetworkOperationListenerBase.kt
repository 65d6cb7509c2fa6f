/*
 * Maps a network result code to one of two callbacks: 0 or any code of 300 and above fails,
 * anything else succeeds.
 */
package lm.app.rideviewcompanion.ui.main

import android.content.Context

abstract class BaseNetworkOperationListenerBase : NetworkOperationListener {

    companion object {

    }

    final override fun onResult(context: Context?, code: Int, message: String?, extra: String?) {
        if (code == 0 || code >= 300) onFailure()
        else onSuccess()
    }

    abstract fun onSuccess()
    abstract fun onFailure()
}
