/*
 * Callback that receives a network operation's result code, message and extra text.
 */
package lm.app.rideviewcompanion.ui.main

import android.content.Context

interface NetworkOperationListener {

    fun onResult(context: Context?, code: Int, message: String?, extra:String?)
}
