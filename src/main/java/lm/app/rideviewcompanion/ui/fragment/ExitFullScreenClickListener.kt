/*
 * Click handler that clears the window's full-screen flag and then calls the fragment's
 * exitFullScreen. It does nothing while the fragment has no activity.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.view.View
import android.view.WindowManager

internal class ExitFullScreenClickListener(private val fragment: IncidentDetailsFragment) : View.OnClickListener{
    override fun onClick(v: View) {
        fragment.activity?.let {
            it.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            fragment.exitFullScreen()
        }
    }
}
