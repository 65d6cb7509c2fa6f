/*
 * Click handler that sets the window's full-screen flag and then calls the fragment's
 * enableRotation. It does nothing while the fragment has no activity.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.view.View
import android.view.WindowManager

internal class EnterFullScreenClickListener(private val fragment: IncidentDetailsFragment) : View.OnClickListener{
    override fun onClick(v: View) {
        fragment.activity?.let {
            it.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            fragment.enableRotation()
        }
    }
}
