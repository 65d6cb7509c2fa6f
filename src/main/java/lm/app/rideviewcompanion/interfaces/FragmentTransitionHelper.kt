/*
 * Navigation contract for the screen host, with one method per destination: incident details, the
 * comment dialog, the media viewer, profile, settings, APN screens, camera, diagnostics, help,
 * images and dashboard, plus message and confirmation prompts. Incident details and comments take
 * listener objects defined by their fragments, so results go back to the caller rather than
 * through this interface.
 */
package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.ui.fragment.CommentFragment
import lm.app.rideviewcompanion.ui.fragment.IncidentDetailsFragment

interface FragmentTransitionHelper {
    fun openIncidentDetails(
        id: String,
        state: String,
        incListener: IncidentDetailsFragment.IncidentStateUpdateListener,
        eventIndex: Int,
        ifcId: String,
        numEvents: String
    )

    fun openCommentDialog(
        commentId: String,
        prevComment: String,
        cmnListener: CommentFragment.CommentUpdateListener?,
        initialCaptionTxt: String
    )

    fun openMediaViewer(url: String)
    fun showMessage(message: String)
    fun showConfirmation(s: String, isPinch: Boolean, isPinchV2: Boolean)
    fun showProfile()
    fun showApnSettings(showSettings: Boolean, config: APNConfigData?)
    fun showCoachingPanel()
    fun showUserImages()
    fun showHelp()
    fun showAddImage()

    fun showSettings()
    fun showCamera()
    fun showDiagnostics()
    fun showApnList()
    fun showAddWifi()
    fun showDashboard()
}
