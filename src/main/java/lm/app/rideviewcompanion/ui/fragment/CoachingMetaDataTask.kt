/*
 * Background job that sends a prebuilt JSON string through HTTPClientBase.postCoachingMetadata
 * with the fragment as the last argument. It makes no call once the fragment has no activity.
 */
package lm.app.rideviewcompanion.ui.fragment

import lm.app.rideviewcompanion.network.HTTPClientBase

internal class CoachingMetaDataTask(private val fragment: IncidentDetailsFragment, private val paramsJson: String) :Runnable {
    override fun run() {
        try {
            val activity = fragment.activity
            if(activity != null)
                HTTPClientBase.postCoachingMetadata(activity, paramsJson, fragment)
        } catch (e: Exception) {
        }
    }
}
