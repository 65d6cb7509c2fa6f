/*
 * Shows one incident that is passed in as arguments. onCreateView parses the EventItem JSON and
 * swaps it for the matching copy in the activity's view model. It then fills the texts, wires the
 * buttons and plays the first video, or shows a fallback image when there is none. The save and
 * delete buttons record which action is pending in submittedState and then hand the click to their
 * submit listeners. The reply arrives in onResult, which moves to the main thread, sets the
 * matching flag, redraws the details and notifies stateListener. The ExoPlayer is created lazily
 * in playMedia and released in onDestroyView.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.databinding.FragmentIncidentDetailsBinding
import lm.app.rideviewcompanion.interfaces.MainViewModelProvider
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.pojo.EventItem
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener
import lm.app.rideviewcompanion.util.Util
import lm.app.rideviewcompanion.util.getCameraViewLabel

/**
 * One incident, read from the "parcel" argument (EventItem JSON): its videos, details, comments
 * and the coaching-complete and challenge actions. A confirmed action goes back to stateListener
 * with the incident's "item_position" and state 0 (coaching completed) or 1 (challenge raised).
 */
class IncidentDetailsFragment : BaseFragment(), CommentFragment.CommentUpdateListener,
    NetworkOperationListener {

    /**
     * Lets the host learn when an action on this incident has been confirmed by the server.
     */
    interface IncidentStateUpdateListener {
        fun onIncidentStateUpdated(item: EventItem?, position: Int, state: Int)
        fun refresh()
    }

    lateinit var binding: FragmentIncidentDetailsBinding
    var event: EventItem? = null
    /**
     * Index into event.mediaItems of the video that is shown. onCreateView plays index 0.
     */
    var mediaIndex = 0
    var panel = ""
    var parent = ""
    var stateListener: IncidentStateUpdateListener? = null
    /**
     * Stays -1 when the argument is absent. It is passed unchanged to stateListener.
     */
    private var itemPosition = -1
    /**
     * Written by the save and delete click handlers before the request is sent, and read in
     * onResult to decide which flag a successful reply sets.
     */
    private var submittedState = 0
    private var player: ExoPlayer? = null
    /**
     * Decides which listener a tap on the video container runs, and whether onDestroyView has to
     * restore the orientation.
     */
    private var fullScreen = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentIncidentDetailsBinding.inflate(inflater, container, false)
        panel = arguments?.getString("panel") ?: ""
        parent = arguments?.getString("parent") ?: ""
        // When arguments is null or the key is absent, the result is -1.
        itemPosition = arguments?.getInt("item_position", -1) ?: -1
        // A missing "parcel" leaves event null. showDetails then returns at once, and the
        // empty-media check below shows the fallback view.
        event = resolveEventItem(arguments?.getString("parcel")?.let {
            Util.getObjectMapper().readValue(it, EventItem::class.java)
        })
        showDetails()
        binding.playButton.setOnClickListener(MediaCycleClickListener(this))
        binding.shareButton.setOnClickListener(CommentClickListener(this))
        val challengeSubmit = ChallengeSubmitClickListener(this)
        // submittedState is set before the shared submit listener runs, so the later reply is
        // applied to the challenge flag.
        binding.deleteButton.setOnClickListener {
            submittedState = 1
            challengeSubmit.onClick(it)
        }
        val coachingSubmit = CoachingSubmitClickListener(this)
        binding.saveButton.setOnClickListener {
            submittedState = 0
            coachingSubmit.onClick(it)
        }
        val enterFullScreen = EnterFullScreenClickListener(this)
        val exitFullScreen = ExitFullScreenClickListener(this)
        // One listener toggles between entering and leaving full screen, based on fullScreen.
        binding.videoContainer.setOnClickListener {
            if (fullScreen) exitFullScreen.onClick(it) else enterFullScreen.onClick(it)
        }
        // Covers both a null event and an event with no media items.
        if (event?.mediaItems.isNullOrEmpty()) {
            showFallbackView()
        } else {
            binding.tvSource.text = event?.mediaItems?.get(mediaIndex)?.source?.let { getCameraViewLabel(it) }
            playMedia(mediaIndex)
        }
        return binding.root
    }

    /**
     * Fills the texts and shows only the actions that still apply to this incident.
     */
    private fun showDetails() {
        // With no event, the texts stay as the layout defines them.
        val item = event ?: return
        // A known event type shows its displayName from MainActivity's table. A type missing from
        // the table, or one with a null displayName, shows the raw key, for example "X" shows "X".
        binding.titleText.text = item.eventType?.let { MainActivity.getEventDetails()[it]?.displayName ?: it }
        binding.dateText.text = item.timestamp
        binding.timeText.text = item.tripId
        binding.descriptionText.text = item.tags?.joinToString(", ")
        binding.detailText.text = item.autoTags?.joinToString(", ")
        // An action that is already recorded on the event hides its button, so only pending
        // actions are offered.
        binding.saveButton.visibility = if (item.coachingCompleted == true) View.GONE else View.VISIBLE
        binding.deleteButton.visibility = if (item.challengeRaised == true) View.GONE else View.VISIBLE
    }

    /**
     * With no video to show, the player is hidden and the "event not found" image is shown.
     */
    fun showFallbackView() {
        // player is null if nothing has been played yet, so there may be nothing to stop.
        player?.stop()
        binding.playerView.visibility = View.GONE
        binding.thumbnailImage.visibility = View.VISIBLE
        binding.thumbnailImage.setImageResource(R.drawable.event_not_found)
        binding.playButton.visibility = View.GONE
    }

    /**
     * Plays media item [index]; an index outside the list shows the fallback view.
     */
    fun playMedia(index: Int) {
        // getOrNull turns an index outside the list into null. For example, index 2 on a two-item
        // list leads to the fallback view.
        val url = event?.mediaItems?.getOrNull(index)?.mediaFile
        // context is null once the fragment is detached, and a player cannot be built then.
        val context = context
        if (url.isNullOrEmpty() || context == null) {
            showFallbackView()
            return
        }
        // The player is built once and bound to playerView. Later calls reuse it, and setMediaItem
        // replaces whatever it was playing.
        val exoPlayer = player ?: ExoPlayer.Builder(context).build().also {
            player = it
            binding.playerView.player = it
        }
        binding.thumbnailImage.visibility = View.GONE
        binding.playerView.visibility = View.VISIBLE
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        // Playback starts on its own as soon as prepare has finished.
        exoPlayer.playWhenReady = true
    }

    /**
     * Full screen: the video fills the screen and follows the device orientation.
     */
    fun enableRotation() {
        fullScreen = true
        // SENSOR lets the activity rotate with the device while the video is in full screen.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        binding.infoCard.visibility = View.GONE
        binding.videoContainer.layoutParams = binding.videoContainer.layoutParams.apply {
            // Reassigning layoutParams makes the container lay itself out again at the full
            // display height in pixels.
            height = resources.displayMetrics.heightPixels
        }
    }

    fun exitFullScreen() {
        fullScreen = false
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        binding.infoCard.visibility = View.VISIBLE
        binding.videoContainer.layoutParams = binding.videoContainer.layoutParams.apply {
            // Goes back to a 220 dp container, converted to pixels for the current density.
            height = Util.dpToPx(resources, 220)
        }
    }

    /**
     * Returns the copy of [item] held in the activity's view model lists, which carries the latest
     * comments and flags, or [item] itself when no list holds it.
     */
    fun resolveEventItem(item: EventItem?): EventItem? {
        if (item == null) return null
        // When the activity offers no view model, the parsed item is used as it is.
        val viewModel = (activity as? MainViewModelProvider)?.getMainViewModel() ?: return item
        // A parent of "coaching", in any letter case, reads eventItems. Every other parent, the
        // empty string included, reads alertEvents.
        val lists = if (parent.equals("coaching", ignoreCase = true)) viewModel.eventItems else viewModel.alertEvents
        // Reads the list while holding that list's monitor, so it does not overlap other code that
        // synchronizes on the same list.
        synchronized(lists) {
            // The first entry for which isSameIncident is true wins. Returning the list's own
            // object means that later flag changes on event show up in that list as well.
            return lists.firstOrNull { it.isSameIncident(item) } ?: item
        }
    }

    override fun onCommentCountChanged(commentCount: Int) {
        // Fetches the view model copy again so that event carries the updated comments.
        event = resolveEventItem(event)
    }

    /**
     * Reply to postCoachingMetadata, delivered on the posting thread.
     */
    override fun onResult(context: Context?, code: Int, message: String?, extra: String?) {
        // The callback comes on the posting thread, and views may only be touched on the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            // The fragment may have been removed while the request was running. In that case
            // binding must not be used.
            if (!isAdded) return@post
            binding.loadingBar.visibility = View.GONE
            // Any 2xx code counts as success, for example 201 or 204.
            if (code in 200..299) {
                // When event came from resolveEventItem, this flag is set on the shared list
                // object itself.
                if (submittedState == 1) event?.challengeRaised = true else event?.coachingCompleted = true
                showDetails()
                stateListener?.onIncidentStateUpdated(event, itemPosition, submittedState)
            } else {
                (activity as? MessageInterface)?.showInfoMessage(getString(R.string.error_occurred))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Setting player to null makes playMedia build a new player if the view is created again.
        player?.release()
        player = null
        // Resets the orientation only when full screen changed it.
        if (fullScreen) activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * A "title" argument overrides the default incident-details string.
     */
    override fun getTitle(activity: FragmentActivity): String =
        arguments?.getString("title") ?: activity.getString(R.string.incident_details)

    override fun isRefreshable(): Boolean = false

    override fun resetState() {}

    override fun loadData() {}

    override fun handleResult(context: Context?, statusCode: Int, response: String?) {}
}
