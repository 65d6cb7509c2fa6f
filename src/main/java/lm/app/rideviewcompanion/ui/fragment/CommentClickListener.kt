/*
 * On click, the listener replaces the fragment's event with the result of resolveEventItem and
 * serializes it to JSON. It then asks the parent fragment, which must implement
 * FragmentTransitionHelper, to open the comment dialog.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.view.View
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.util.Util

internal class CommentClickListener(private val fragment: IncidentDetailsFragment) : View.OnClickListener{
    override fun onClick(v: View) {
        fragment.event = fragment.resolveEventItem(fragment.event)
        val params = Util.getObjectMapper().writeValueAsString(fragment.event)
        (fragment.parentFragment as FragmentTransitionHelper).openCommentDialog(params, fragment.panel, fragment, fragment.parent)
    }
}
