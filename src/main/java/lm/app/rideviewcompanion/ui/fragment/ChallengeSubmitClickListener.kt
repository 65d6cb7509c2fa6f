/*
 * Click handler that builds a ChallengeMetaData payload from stored fleet and driver data and from
 * the fragment's current event. It turns the payload into JSON with the shared object mapper,
 * shows the loading bar, and hands the string to ChallengeMetaDataTask on the global thread pool.
 * When there is no network, it shows an error message through the activity instead.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.view.View
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.pojo.ChallengeEvent
import lm.app.rideviewcompanion.pojo.ChallengeMetaData
import lm.app.rideviewcompanion.pojo.CoachingCompletedMetaData
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.NetworkUtil
import lm.app.rideviewcompanion.util.Util

internal class ChallengeSubmitClickListener(private val fragment: IncidentDetailsFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.activity
        if (activity != null) {
            if (NetworkUtil.isNetworkConnected(activity)) {
                val eventsDataLists =
                    ArrayList<ChallengeEvent>()
                // Without an eventIndex the events list stays empty, but the payload is still sent
                // if tripId is set.
                if (fragment.event?.eventIndex != null) {
                    val coachingCompleted = CoachingCompletedMetaData(
                        DataUtil().getDriverName(activity)
                            .toString(),
                        DataUtil().getEmailId(activity).toString(),
                        "DRIVER"
                    )
                    // The flags are passed by position as true, false, false, which differs from
                    // the coaching listener's Event arguments.
                    val event = ChallengeEvent(
                        coachingCompleted,
                        fragment.event?.eventIndex!!, true, false, false
                    )
                    eventsDataLists.add(event)
                }
                // Without a tripId nothing is sent and the loading bar stays hidden, so the click
                // has no visible effect.
                if (fragment.event?.tripId != null) {
                    val coachingMetaData = ChallengeMetaData(
                        DataUtil().getFleetId(activity)
                            .toString(),
                        DataUtil().getDriverId(activity)
                            .toString(),
                        fragment.event?.tripId.toString(),
                        eventsDataLists
                    )
                    // The bar is shown on the UI thread before the request starts, and this
                    // listener never hides it.
                    fragment.binding.loadingBar.setVisibility(View.VISIBLE)
                    val paramsJson: String = Util.getObjectMapper().writeValueAsString(coachingMetaData)

                    RideViewGlobalThreadPool.execute(ChallengeMetaDataTask(fragment, paramsJson))
                }
            } else {
                // The cast requires the host activity to implement MessageInterface, and any
                // failure here is caught, so no message appears.
                if (fragment.activity != null) {
                    try {
                        (fragment.activity as MessageInterface?)!!.showInfoMessage(
                            fragment.resources.getString(R.string.error_message_network)
                        )
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

}
