/*
 * Defines the contract each screen fragment gives its host: title, icon, refresh support, back
 * permission and app bar presence, plus hooks to reset, load data and handle HTTP results. It also
 * makes every fragment's root view take touches, and hands parent-supplied menu control to
 * subclasses.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.ActionBarMenuController
import lm.app.rideviewcompanion.interfaces.RefreshListener

abstract class BaseFragment : Fragment(), RefreshListener {
    abstract fun getTitle(activity: FragmentActivity): String

    @DrawableRes
    open fun getIconResId(): Int = R.drawable.ic_liveview

    abstract fun isRefreshable(): Boolean

    abstract fun resetState()
    abstract fun loadData()
    abstract fun handleResult(context: Context?, statusCode: Int, response: String?)

    /**
     * By default only CaptureImageFragment is shown without an app bar; subclasses may override.
     */
    open fun hasAppBar(): Boolean = this !is CaptureImageFragment

    open fun isBackAllowed(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable, focusable root consumes touches, so taps do not fall through to views
        // behind this fragment.
        requireView().isClickable = true
        requireView().isFocusable = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is torn down, so subclasses can drop their references to it.
        onViewDetached()
    }

    open fun onViewDetached() {}

    val actionBarMenuController: ActionBarMenuController?
        get() {
            // Fragments hosted directly by an activity get null; otherwise the parent fragment is
            // taken as the menu controller.
            if (getParentFragment() == null) return null
            return getParentFragment() as ActionBarMenuController
        }
}
