/*
 * Shows the comment thread of one event and lets the driver post a new comment to it.
 * onViewCreated parses the event from the fragment arguments and swaps it for the matching entry
 * in the main ViewModel's list. It then binds the adapter and decides from the completion flag and
 * the count of DRIVER comments whether the input box is offered. A send adds the comment to the
 * list at once, records it in pendingComment and posts the coaching metadata on
 * RideViewGlobalThreadPool. onResult moves back to the main thread and, on status 200, syncs the
 * count from the ViewModel; on any other status it takes the pending comment back out.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.CommentAdapter
import lm.app.rideviewcompanion.databinding.FragmentCommentBinding
import lm.app.rideviewcompanion.interfaces.MainViewModelProvider
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.network.HTTPClientBase
import lm.app.rideviewcompanion.pojo.CoachingCompletedMetaData
import lm.app.rideviewcompanion.pojo.CoachingMetaData
import lm.app.rideviewcompanion.pojo.CommentItem
import lm.app.rideviewcompanion.pojo.Event
import lm.app.rideviewcompanion.pojo.EventItem
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.NetworkUtil
import lm.app.rideviewcompanion.util.Util

import org.json.JSONObject

/**
 * The fragment passes itself to HTTPClientBase.postCoachingMetadata as the listener, and its
 * onResult handles the answer of that post.
 */
class CommentFragment : BaseFragment(), NetworkOperationListener {

    private lateinit var binding: FragmentCommentBinding
    private var commentAdapter: CommentAdapter? = null
    /**
     * First parsed from the "comment" argument, then replaced by the matching ViewModel entry when
     * one exists, so later edits to commentsV2 act on that entry.
     */
    private var eventItem: EventItem? = null
    /**
     * These defaults hold when the "parent" or "panel" argument is absent, and with them the
     * coaching list eventItems is searched.
     */
    private var parentType: String = "coaching"
    private var panelType: String = "all"
    /**
     * Stays null until the first send, and syncCommentsFromViewModel returns early while it is
     * null.
     */
    private var commentJson: JSONObject? = null
    /**
     * Only the most recently sent comment is held here, and onResult removes it from the adapter
     * list when the post fails.
     */
    private var pendingComment: CommentItem? = null
    /**
     * Set from outside; it gets the comment count after a successful post.
     */
    var updateListener: CommentUpdateListener? = null

    private fun requireBinding() = binding

    interface CommentUpdateListener {
        fun onCommentCountChanged(commentCount: Int)
    }

    // Fetch the latest event from ViewModel and sync
    private fun syncCommentsFromViewModel() {
        try {
            // Both must be set, which means a syncable event exists and at least one send
            // happened.
            if (eventItem == null || commentJson == null) return
            val isCoaching = parentType.equals("coaching", ignoreCase = true)
            val mainVm = (activity as MainViewModelProvider).getMainViewModel()
            // Picks the ViewModel list by parent and panel. A non-coaching parent or an unknown
            // panel falls back to mainVm.alertEvents.
            val events = when {
                isCoaching && panelType == "all" -> mainVm.eventItems
                isCoaching && panelType == "coaching" -> mainVm.eventItems
                isCoaching && panelType == "challenge" -> mainVm.eventItems
                else -> mainVm.alertEvents
            }
            // The iteration locks on the list object itself, the same monitor onViewCreated takes
            // when it resolves the live event.
            synchronized(events) {
                for (existingEvent in events) {
                    if (existingEvent.isSameIncident(eventItem!!)) {
                        // Reports the size of the matched entry's commentsV2, or 1 when that list
                        // is null; an entry holding 4 comments reports 4.
                        updateListener?.onCommentCountChanged(existingEvent.commentsV2?.size ?: 1)
                        // Gives Util.updateIncident this fragment's eventItem, and the break ends
                        // the loop at the first match.
                        Util.updateIncident((activity as MainViewModelProvider).getMainViewModel(), eventItem)
                        break
                    }
                }
            }
        } catch (_: Exception) { }
    }

    /**
     * Fixed title "Comments"; the fragment opts out of refresh, and its load and reset hooks do
     * nothing.
     */
    override fun getTitle(activity: FragmentActivity): String = "Comments"

    override fun isRefreshable(): Boolean = false

    override fun loadData() { }

    override fun resetState() { }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater and does not attach to the container;
        // the view is returned and added by the fragment system.
        binding = FragmentCommentBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The event arrives as a JSON string and is read with the shared object mapper from Util.
        eventItem = Util.getObjectMapper()
            .readValue(arguments?.getString("comment"), EventItem::class.java)

        // The empty-state card shows only when commentsV2 is null or has no items.
        if(eventItem?.commentsV2 != null && eventItem!!.commentsV2!!.size > 0){
            requireBinding().cardNoComment.visibility = View.GONE
        }else{
            requireBinding().cardNoComment.visibility = View.VISIBLE
        }

        // Read before the live lookup below, because that lookup picks its list from these two
        // values.
        arguments?.getString("parent")?.let { parentType = it }
        arguments?.getString("panel")?.let { panelType = it }

        // Resolve the live event from the ViewModel, then set up the list and the input state for it
        eventItem?.let { inputEvent ->
            val isCoaching = parentType.equals("coaching", ignoreCase = true)
            val mainVm = (activity as MainViewModelProvider).getMainViewModel()
            // Same list choice as syncCommentsFromViewModel: "all", "coaching" and "challenge"
            // under a coaching parent use eventItems, and anything else uses alertEvents.
            val liveList = when {
                isCoaching && panelType == "coaching" -> mainVm.eventItems
                isCoaching && panelType == "all" -> mainVm.eventItems
                isCoaching && panelType == "challenge" -> mainVm.eventItems
                else -> mainVm.alertEvents
            }
            // Takes the first entry for which isSameIncident holds; if none matches, the parsed
            // copy from the arguments is kept.
            val resolved = synchronized(liveList) {
                liveList.firstOrNull { inputEvent.isSameIncident(it) }
            } ?: inputEvent
            eventItem = resolved

            activity?.let {
                commentAdapter = CommentAdapter(it, eventItem?.commentsV2)
                requireBinding().rvComments.adapter = commentAdapter
            }

            // A completed coaching hides the input entirely, whatever the comment count.
            if(eventItem!!.coachingCompleted == true) {
                requireBinding().etComment.visibility = View.GONE //hide conversation box
                requireBinding().ivSend.visibility = View.GONE //hide send comment button
                requireBinding().btnCompletedCoaching.visibility = View.VISIBLE //show completed coaching button
            }else{
                requireBinding().btnCompletedCoaching.visibility = View.GONE //hide completed coaching button
                if(eventItem!!.commentsV2 != null) {
                    val listComments = eventItem!!.commentsV2!!
                    val list = listComments.filter { it.userType == "DRIVER" }
                    // Three or more DRIVER comments reach the limit; 3 DRIVER plus 2 other
                    // comments hides the box, while 2 DRIVER plus 5 others keeps it.
                    if(list.size >= 3){
                        requireBinding().etComment.visibility = View.GONE //hide conversation box
                        requireBinding().ivSend.visibility = View.GONE //hide send comment button
                        requireBinding().btnMaxLimit.visibility = View.VISIBLE //show max limit button
                    }else {
                        requireBinding().etComment.visibility = View.VISIBLE
                        requireBinding().ivSend.visibility = View.VISIBLE //show send comment button
                    }
                }else {
                    requireBinding().etComment.visibility = View.VISIBLE
                    requireBinding().ivSend.visibility = View.VISIBLE //show send comment button
                }
            }
        }

        // Add TextWatcher to enable/disable send button based on text
        requireBinding().ivSend.isEnabled = false
        // Send is enabled only for text that is non-empty after trimming, so a field holding "   "
        // leaves it disabled.
        requireBinding().etComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireBinding().ivSend.isEnabled = requireBinding().etComment.text.trim().isNotEmpty()
            }
            override fun afterTextChanged(s: Editable) { }
        })

        requireBinding().ivSend.setOnClickListener {
            // Without a network nothing is added or posted; only the no-internet message is shown.
            if (NetworkUtil.isNetworkConnected(activity)) {
                if(requireBinding().cardNoComment.visibility == View.VISIBLE) {
                    requireBinding().cardNoComment.visibility = View.GONE
                }

                commentJson = JSONObject()
                commentJson?.put("userType", activity?.let { it1 ->
                    DataUtil().getUserType(
                        it1
                    )
                })

                val date = Date()
                // UTC time with milliseconds and a literal Z suffix; Locale.US keeps the digits
                // and separators in a fixed form whatever the device locale.
                val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                val formattedDate = formatter.format(date)
                commentJson?.put("timestamp", formattedDate)
                commentJson?.put("name", activity?.let { it1 ->
                    DataUtil().getDriverName(
                        it1
                    )
                })

                // A fresh random UUID gives each send its own commentId.
                commentJson?.put("commentId", UUID.randomUUID().toString())
                commentJson?.put("text", requireBinding().etComment.text.toString().trim())

                // Clearing the field fires the TextWatcher, which disables send again.
                requireBinding().etComment.setText("")

                val mapper = Util.getObjectMapper()
                // The JSON object is turned into a CommentItem through the mapper, so the list
                // item carries the same fields that the post sends.
                val commentItem: CommentItem =
                    mapper.readValue(commentJson.toString(), CommentItem::class.java)
                commentAdapter?.let {
                    // When the adapter had no list, a new one is created and also assigned to
                    // eventItem.commentsV2, so the event and the adapter refer to the same list.
                    if (it.comments == null) {
                        it.comments = ArrayList()
                        eventItem?.commentsV2 = it.comments
                    }

                    // The comment is shown in the list before the server answers. A failed post
                    // takes it out of the list again and shows a message.
                    it.comments?.add(commentItem)
                    pendingComment = commentItem
                    it.notifyDataSetChanged()

                    // Helper function to check the condition and update UI
                    fun checkAndUpdateUI(comments: ArrayList<CommentItem>) {
                        val list = comments.filter { item -> item.userType == "DRIVER" }
                        if (list.size >= 3) {
                            requireBinding().etComment.visibility = View.GONE // Hide conversation box
                            requireBinding().ivSend.visibility = View.GONE // Hide send comment button
                            requireBinding().btnCompletedCoaching.visibility = View.GONE // Hide the completed coaching button
                            requireBinding().btnMaxLimit.visibility = View.VISIBLE // Show max limit button
                        } else {
                            requireBinding().etComment.visibility = View.VISIBLE // Show conversation box
                            requireBinding().ivSend.visibility = View.VISIBLE // Show send comment button
                            requireBinding().btnCompletedCoaching.visibility = View.GONE // Hide the completed coaching button
                        }
                    }

                    it.comments?.let { comments -> checkAndUpdateUI(comments) }
                }

                val events = ArrayList<Event>()
                activity?.let { act ->
                    eventItem?.let { ev->
                        var coachingCompletedMetaData: CoachingCompletedMetaData? = null
                        // Completion metadata is built only for a completed coaching, from the
                        // stored driver name and email with user type "DRIVER".
                        if(ev.coachingCompleted == true){
                            coachingCompletedMetaData = CoachingCompletedMetaData(
                                DataUtil().getDriverName(act)!!,
                                DataUtil().getEmailId(act)!!,
                                "DRIVER"
                            )
                        }

                        // eventIndex and coachingCompleted must be non-null here, or the !! throws
                        // after the comment is already in the list.
                        val e = Event(coachingCompletedMetaData, ev.eventIndex!!, commentItem, ev.coachingCompleted!!,true)
                        events.add(e)

                        // The payload wraps the one-event list together with fleet id, driver id
                        // and trip id, and every one of these must be non-null.
                        val coachingMetaData = CoachingMetaData(
                            DataUtil().getFleetId(act)!!,
                            DataUtil().getDriverId(act)!!,
                            ev.tripId!!,
                            events
                        )

                        val jsonStr = Util.getObjectMapper()
                            .writeValueAsString(coachingMetaData)

                        // The progress bar shows before the background post and is hidden again in
                        // onResult.
                        requireBinding().progressBar.visibility = View.VISIBLE
                        RideViewGlobalThreadPool.execute {
                            // activity is read again on the pool thread, so no post is made once
                            // the fragment has lost its activity.
                            activity?.let {
                                HTTPClientBase.postCoachingMetadata(it, jsonStr, this)
                            }
                        }
                    }
                }
            } else {
                (activity as MessageInterface).showInfoMessage(resources.getString(R.string.no_internet_access))
            }
        }
    }

    override fun onViewDetached() { }

    /**
     * May be called off the main thread; it returns at once if the fragment is detached, and
     * otherwise posts all UI work to the main looper.
     */
    override fun onResult(context: Context?, statusCode: Int, responseBody: String?, errorMsg: String?) {
        try {
            if (activity == null || !isAdded) return

            activity?.let { act ->
                Handler(Looper.getMainLooper()).post {
                    try {
                        requireBinding().progressBar.visibility = View.GONE
                        // Only status 200 counts as success; any other code, 201 included, goes
                        // down the failure path.
                        if (statusCode == 200) {
                            // Sync the comment state from the ViewModel
                            syncCommentsFromViewModel()
                        } else {
                            pendingComment?.let { failed ->
                                commentAdapter?.comments?.remove(failed)
                                commentAdapter?.notifyDataSetChanged()
                                val drivers = commentAdapter?.comments?.count { c -> c.userType == "DRIVER" } ?: 0
                                // Reopens the input when the removal drops the DRIVER count below
                                // 3; a failed third comment brings it from 3 to 2 and hides
                                // btnMaxLimit.
                                if (drivers < 3) {
                                    requireBinding().btnMaxLimit.visibility = View.GONE
                                    requireBinding().etComment.visibility = View.VISIBLE
                                    requireBinding().ivSend.visibility = View.VISIBLE
                                }
                            }
                            // Cleared only on failure; after a success it still holds the last
                            // comment until the next send overwrites it.
                            pendingComment = null
                            (act as MessageInterface).showInfoMessage(resources.getString(R.string.comment_update_failure))
                        }
                    } catch (_: Exception) { }
                }
            }
        } catch (_: Exception) { }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Left empty; results for this screen are handled in onResult.
     */
    override fun handleResult(context: Context?, statusCode: Int, message: String?) {

    }

    companion object {
        const val defaultIndex = 0
    }
}
