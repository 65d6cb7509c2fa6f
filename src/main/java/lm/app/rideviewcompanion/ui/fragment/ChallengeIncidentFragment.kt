/*
 * Shows a paged list of bookmarked, challenged incidents for a window from 30 days ago to
 * tomorrow. Pages are fetched on a shared thread pool through HTTPClientBase.get, and onResult
 * moves the reply to the main thread and passes it to handleResponse, which adds the rows to the
 * adapter and to the view model's eventItems. That view model list acts as a cache: a new view
 * with items already cached shows them without a request, and onDestroy empties it. lastOffset
 * blocks repeat requests for one offset and is reset after failures so the page can be asked for
 * again. Item clicks go to the parent's IncidentInterface, which answers through
 * onIncidentStateUpdated.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.CoachingAdapter
import lm.app.rideviewcompanion.databinding.FragmentChallengeIncidentBinding
import lm.app.rideviewcompanion.interfaces.IncidentInterface
import lm.app.rideviewcompanion.interfaces.MainViewModelProvider
import lm.app.rideviewcompanion.interfaces.MediaInterface
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.network.HTTPClientBase
import lm.app.rideviewcompanion.pojo.CoachingIncidents
import lm.app.rideviewcompanion.pojo.EventItem
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener
import lm.app.rideviewcompanion.util.DateUtil
import lm.app.rideviewcompanion.util.NetworkUtil
import lm.app.rideviewcompanion.util.Util

class ChallengeIncidentFragment : Fragment(),NetworkOperationListener,
    IncidentDetailsFragment.IncidentStateUpdateListener {
    /**
     * Number of days before today at which the query window starts.
     */
    val rangeDays = 30
    var startDate: String = ""
    var endDate: String = ""
    /**
     * Cleared once a page comes back with an empty row list, which stops scroll-driven loading.
     */
    var hasMore = true
    /**
     * Offset of the latest request; -1 means none, so any offset, including 0, may be requested.
     */
    var lastOffset = -1
    lateinit var binding: FragmentChallengeIncidentBinding
    /**
     * Stays null if no activity was attached when the view was created; every use checks for null.
     */
    var adapter: CoachingAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = layoutInflater.inflate(R.layout.fragment_challenge_incident, null, false)
        binding = FragmentChallengeIncidentBinding.bind(view)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With rangeDays at 30, the window runs from today minus 30 days to today plus one day, so
        // today falls inside it.
        startDate = DateUtil.getDateFromToday(-rangeDays);
        endDate = DateUtil.getDateFromToday(1);
        if (activity != null) {
            // The click callback sends the item as JSON with its position to the parent fragment,
            // passing this fragment as the listener for the answer.
            adapter = CoachingAdapter(
                (activity)!!,
                (activity) as MediaInterface,
                { item: EventItem, pos: Int ->
                    val jsonItem = Util.getObjectMapper().writeValueAsString(item)
                    (getParentFragment() as IncidentInterface).updateIncidentState(
                        jsonItem,
                        pos, "challenge", this@ChallengeIncidentFragment
                    )
                })
            // With change animations off, notifyItemChanged redraws a row in place instead of
            // cross-fading it.
            val itemAnimator = binding.rvItems.itemAnimator as SimpleItemAnimator
            itemAnimator.supportsChangeAnimations = false
            binding.rvItems.adapter = adapter
            binding.rvItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // False when the list cannot scroll any further down.
                    val canScrollVertically = recyclerView.canScrollVertically(1)
                    // Reaching the bottom of the list requests the next page
                    if (hasMore && !canScrollVertically) {
                        // The item count is the next offset: after two full pages of 5 items,
                        // offset 10 is requested.
                        val currentItemsCount = adapter?.items?.size ?: return
                        loadPage(currentItemsCount)
                    }
                }
            })
        }
        // With an empty cache, shimmer placeholders run while the first page loads; otherwise the
        // cached items are shown and no request is made.
        if ((activity as MainViewModelProvider).getMainViewModel().eventItems.size == 0) {
            binding.shimmerIncident.firstShimmerLayout.startShimmer();
            binding.shimmerIncident.secondShimmerLayout.startShimmer();
            Glide.with(this)
                .load(R.drawable.event_not_found)
                .into(binding.shimmerIncident.image);
            loadPage(DEFAULT_OFFSET)
        }else{
            showList()
            if (adapter != null) adapter!!.addItems((activity as MainViewModelProvider).getMainViewModel().eventItems)
        }
    }

    fun showList() {
        // Called on every result, including failures, so the placeholders never stay on screen
        // after a reply.
        binding.shimmerIncident.root.visibility = View.GONE
        (binding.cardNoData as View).visibility = View.GONE
        (binding.rvItems as View).visibility = View.VISIBLE
    }

    fun loadPage(offset: Int) {
        // Without a connection or when detached, only a message is shown and lastOffset is left as
        // it was, so a later scroll can retry this offset.
        if (!NetworkUtil.isNetworkConnected(context) || !isAdded) {
            try {
                showMessage(getString(R.string.no_internet_access))
            } catch (ignored: Exception) {
            }
            return
        }
        // Scroll callbacks keep firing while the list sits at the bottom; this check sends one
        // request per offset.
        if (lastOffset == offset) {
            return
        }
        // Set before the request starts, so scroll events that arrive while it is in flight are
        // dropped.
        lastOffset = offset
        // The activity is read here on the calling thread and captured for the background task.
        val activity = getActivity()
        if (activity == null) return
        RideViewGlobalThreadPool.execute(Runnable {
            val uriBuilder =
                Uri.Builder().scheme("https")
                    .authority("api.example")
                    .appendPath("challenged-events")
            uriBuilder.appendQueryParameter("startDate", startDate)
            uriBuilder.appendQueryParameter("endDate", endDate)
            uriBuilder.appendQueryParameter("offset", offset.toString())
            // Each page asks for at most 5 rows.
            uriBuilder.appendQueryParameter("limit", 5.toString())
            uriBuilder.appendQueryParameter("bookmarkedOnly", "true")
            val urlNotificationHistory = uriBuilder.build().toString()

            // The reply comes back through onResult, tagged "challenge".
            HTTPClientBase.get(
                "challenge",
                activity,
                urlNotificationHistory,
                this@ChallengeIncidentFragment
            )
        })
    }

    fun showMessage(msg: String) {
        try {
            (activity as MessageInterface).showInfoMessage(msg)
        } catch (ignored: Exception) {
        }
    }

    override fun onResult(context: Context?, statusCode: Int, response: String?, info: String?) {
        if (getActivity() == null) return
        // Views are touched only on the main thread, and isAdded is checked again because the
        // fragment may detach before the post runs.
        Handler(Looper.getMainLooper()).post(Runnable {
            try {
                if (!isAdded) return@Runnable
                showList()

                // An empty body or any status other than 200 resets lastOffset so the next scroll
                // can request the same page again.
                if (response.isNullOrEmpty() || statusCode != 200) {
                    lastOffset = -1
                    showMessage(this.getString(R.string.error_occurred))
                    return@Runnable
                }
                handleResponse(this, response)
            } catch (ignored: Exception) {
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the first page be requested again when the view is recreated.
        lastOffset = -1
    }

    override fun onDestroy() {
        super.onDestroy()
        (activity as MainViewModelProvider).getMainViewModel().eventItems.clear()
    }

    /**
     * Marks the first item matching the given incident as challenged, redraws the row at pos and
     * writes the item to the view model.
     */
    override fun onIncidentStateUpdated(item: EventItem?, pos: Int, state: Int) {
        try {
            val items: ArrayList<EventItem> = adapter?.items ?: ArrayList()
            for (i in items) {
                if (i.isSameIncident(item)) {
                    i.challengeRaised = true;
                    adapter?.notifyItemChanged(pos)
                    Util.updateIncident(
                        (activity as MainViewModelProvider).getMainViewModel(),
                        i
                    )
                    break
                }
            }
        } catch (ignored: Exception) {
        }
    }

    override fun refresh() {
        try {
            // Redraws every row from the items already held, without fetching.
            if (adapter != null) adapter!!.notifyDataSetChanged()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        const val DEFAULT_OFFSET = 0

        /**
         * Parses the reply into CoachingIncidents. Rows are added to the adapter and, while
         * holding a lock on the list itself, to the view model's list. A null row list changes
         * nothing.
         */
        fun handleResponse(fragment: ChallengeIncidentFragment, jsonResponse: String?) {
            try {
                val dataList: CoachingIncidents = Util.getObjectMapper().readValue(
                    jsonResponse,
                    CoachingIncidents::class.java
                )
                if (!dataList.row.isNullOrEmpty()) {
                    if (fragment.adapter != null)
                        (fragment.adapter!!).addItems(dataList.row as ArrayList<EventItem>)
                    synchronized(
                        (fragment.activity as MainViewModelProvider).getMainViewModel().eventItems
                    ) {
                        (fragment.activity as MainViewModelProvider).getMainViewModel().eventItems
                            .addAll(dataList.row as ArrayList<EventItem>)
                    }
                } else if (dataList.row != null && dataList.row!!.isEmpty()) {
                    // An empty page means there is nothing more to load
                    fragment.hasMore = false
                    // The no-data card shows only when the adapter holds nothing, that is, when
                    // the very first page is empty; a later empty page keeps the list visible.
                    if (fragment.adapter != null && fragment.adapter!!.items != null && fragment.adapter!!.items!!.isEmpty()) {
                        fragment.binding.cardNoData.visibility = View.VISIBLE
                        fragment.binding.rvItems.visibility = View.GONE
                    }
                }
            } catch (ignored: Exception) {
                // A reply that fails to parse resets lastOffset so the same page can be fetched
                // again.
                fragment.lastOffset = -1
            }
        }
    }
}
