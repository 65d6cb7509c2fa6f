/*
 * Click handler that builds a CoachingMetaData payload from stored fleet and driver data and from
 * the fragment's current event. It turns the payload into JSON with the shared object mapper,
 * shows the loading bar, and hands the string to CoachingMetaDataTask on the global thread pool.
 * When there is no network, it shows an error message through the activity instead.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.view.View
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.pojo.CoachingCompletedMetaData
import lm.app.rideviewcompanion.pojo.CoachingMetaData
import lm.app.rideviewcompanion.pojo.Event
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.NetworkUtil
import lm.app.rideviewcompanion.util.Util

internal class CoachingSubmitClickListener(private val fragment: IncidentDetailsFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.activity
        if (activity != null) {
            if (NetworkUtil.isNetworkConnected(activity)) {
                val eventsDataLists = ArrayList<Event>()
                // Without an eventIndex the events list stays empty, but the payload is still sent
                // if tripId is set.
                if (fragment.event?.eventIndex != null) {
                    val coachingCompleted = CoachingCompletedMetaData(
                        DataUtil().getDriverName(activity)
                            .toString(),
                        DataUtil().getEmailId(activity).toString(),
                        "DRIVER"
                    )
                    // The third argument is null and both flags are true, unlike the challenge
                    // listener's ChallengeEvent.
                    val event = Event(
                        coachingCompleted,
                        fragment.event?.eventIndex!!, null, true, true
                    )
                    eventsDataLists.add(event)
                }
                // Without a tripId nothing is sent and the loading bar stays hidden.
                if (fragment.event?.tripId != null) {
                    val coachingMetaData = CoachingMetaData(
                        DataUtil().getFleetId(activity)
                            .toString(),
                        DataUtil().getDriverId(activity)
                            .toString(),
                        fragment.event?.tripId.toString(),
                        eventsDataLists
                    )
                    fragment.binding.loadingBar.setVisibility(View.VISIBLE)
                    val paramsJson: String = Util.getObjectMapper().writeValueAsString(coachingMetaData)
                    RideViewGlobalThreadPool.execute(CoachingMetaDataTask(fragment, paramsJson))
                }
            } else {
                if (fragment.activity != null) {
                    // The cast requires the host activity to implement MessageInterface, and any
                    // failure is caught without a message.
                    try {
                        (fragment.activity as MessageInterface?)!!.showInfoMessage(
                            (fragment.resources.getString(R.string.error_message_network))
                        )
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }
}
