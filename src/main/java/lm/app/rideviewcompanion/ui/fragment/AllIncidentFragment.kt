/*
 * Shows a paged list of coaching incidents for a date window and fetches more rows as the user
 * scrolls to the bottom. onViewCreated sets the window, builds the CoachingAdapter and either
 * reuses the event items cached in the main view model or shows a shimmer placeholder and requests
 * offset 0. requestIncidents builds the query on the shared thread pool and passes it to
 * HTTPClientBase with this fragment as the listener; onResult moves to the main looper, reveals
 * the list and hands the body to applyIncidentsResponse, which appends rows to both the adapter
 * and the view model cache. requestedOffset blocks a repeated request for the same offset, and
 * hasMore ends paging once an empty page arrives.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import java.net.HttpURLConnection
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.CoachingAdapter
import lm.app.rideviewcompanion.databinding.FragmentAllIncidentBinding
import lm.app.rideviewcompanion.databinding.ShimmerIncidentBinding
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

/**
 * Acts as the network listener for page requests and as the listener for incident state changes
 * made from the details screen.
 */
class AllIncidentFragment : Fragment(), NetworkOperationListener,IncidentDetailsFragment.IncidentStateUpdateListener {
    lateinit var binding: FragmentAllIncidentBinding
    var adapter: CoachingAdapter? = null
    var startDate = ""
    var endDate = ""
    /**
     * Set to false only when an empty page comes back, and never set back to true here.
     */
    var hasMore = true
    /**
     * Equals 30, and is used only as the number of days back for startDate; the request itself
     * asks for 5 rows.
     */
    val pageSize = 5 * 6
    /**
     * A value of -1 means no offset is held, so any offset may be requested; it is reset after a
     * failed reply and in onDestroyView.
     */
    private var requestedOffset = -1

    companion object {
        private const val defaultOffset = 0
    }

    private fun requestIncidents(offset: Int) {
        // The offset is not recorded on this path, so a later scroll can try the same offset
        // again.
        if (!NetworkUtil.isNetworkConnected(
                context
            ) || !isAdded
        ) {
            // getString throws when the fragment is not attached, so the failure is caught and the
            // message is skipped.
            try {
                showMessage(getString(R.string.no_internet_access))
            } catch (e: Exception) {
            }
            return
        }
        // Skip a repeated request for the page that was last asked for
        if (requestedOffset==offset)return
        // Recorded before the background work starts, so the many onScrolled calls at the list's
        // end with, say, 5 items send only one request for offset 5.
        requestedOffset=offset

        // Read once on the calling thread, so the background block uses a fixed reference.
        val activity: FragmentActivity? = activity

        if (activity != null) {
            RideViewGlobalThreadPool.execute {
                val builder = Uri.Builder()
                    .scheme("https")
                    .authority("api.fleetcoach.example")
                    .appendPath("violations")

                builder.appendQueryParameter("startDate", startDate)
                builder.appendQueryParameter("endDate", endDate)
                // The offset is the adapter's item count, so after two pages of 5 rows the next
                // request uses offset 10.
                builder.appendQueryParameter("offset", offset.toString())
                builder.appendQueryParameter("limit", "5")

                val apiUrl = builder.build().toString()

                // The fragment is passed as the NetworkOperationListener, whose onResult handles
                // the reply.
                HTTPClientBase["coaching", activity, apiUrl, this]
            }
        }
    }

    /**
     * Parses the body into CoachingIncidents; a non-empty row list is appended, an empty one marks
     * the end of the data, and a parse error leaves everything unchanged.
     */
    private fun applyIncidentsResponse(response: String?) {
        try {
            val coachingIncidents = Util.getObjectMapper()
                .readValue(
                    response,
                    CoachingIncidents::class.java
                )
            if (coachingIncidents.row != null && !coachingIncidents.row.isNullOrEmpty()) {
                adapter?.addItems(coachingIncidents.row as ArrayList<EventItem>)
                var eventItems =
                    (activity as MainViewModelProvider).getMainViewModel().eventItems
                // Appends while holding the shared list's monitor, so it is ordered with any other
                // block synchronized on that list.
                synchronized(eventItems) {
                    (activity as MainViewModelProvider).getMainViewModel().eventItems.addAll(
                        coachingIncidents.row!!
                    )
                }
                return
            }
            // The no-data card appears only when the adapter is still empty, that is when the
            // first page is empty; an empty later page just stops paging.
            if (coachingIncidents!=null && coachingIncidents.row != null && coachingIncidents.row!!.isEmpty()) {
                hasMore = false
                if (adapter != null && adapter!!.items!=null && adapter!!.items!!.isEmpty()) {
                    binding.cardNoData.visibility = View.VISIBLE
                    binding.rvItems.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called for every reply, failures included, so the shimmer placeholder is always replaced
     * once a reply arrives.
     */
    fun showContent() {
        binding.shimmerIncident.root.visibility = View.GONE
        binding.cardNoData.visibility = View.GONE
        binding.rvItems.visibility = View.VISIBLE

    }

    private fun showMessage(message: String) {
        try {
            // The cast throws if the activity is null or not a MessageInterface, and the message
            // is then dropped.
            val messageInterface: MessageInterface = activity as MessageInterface
            messageInterface.showInfoMessage(message)
            return
        } catch (e: java.lang.Exception) {
            return
        }
    }

    /**
     * State 0 marks coaching as completed and state 1 marks a challenge as raised; other states
     * are ignored. The item is matched with isSameIncident, not by index, and the method returns
     * if no item matches; index is used only to redraw that row.
     */
    override fun onIncidentStateUpdated(
        item: EventItem?,
        index: Int,
        state: Int
    ) {
        try {
            if (state== 0) {
                val found = (adapter?.items?: ArrayList<EventItem>())
                    .firstOrNull { it.isSameIncident(item) } ?: return

                found.coachingCompleted = true
                adapter?.notifyItemChanged(index)
                Util.updateIncident(
                    (activity as MainViewModelProvider).getMainViewModel(),
                    found
                )
            }
            else if (state== 1) {
                val found = (adapter?.items?: ArrayList<EventItem>())
                    .firstOrNull { it.isSameIncident(item) } ?: return

                found.challengeRaised = true
                adapter?.notifyItemChanged(index)
                Util.updateIncident(
                    (activity as MainViewModelProvider).getMainViewModel(),
                    found
                )
            }
        } catch (e: Exception) {
        }
    }

    override fun onResult(
        context: Context?,
        responseCode: Int,
        response: String?,
        message: String?
    ) {
        val activity: FragmentActivity? = this.activity
        if (activity != null) {
            // The reply may come from a pool thread, and views may be touched only on the main
            // thread.
            Handler(Looper.getMainLooper()).post(Runnable {
                try {
                    // Checked inside the posted runnable because the fragment can be detached
                    // between the post and the run.
                    if (isAdded) {
                        showContent()
                        if (!response.isNullOrEmpty() && responseCode == HttpURLConnection.HTTP_OK) {
                            applyIncidentsResponse(response)
                        } else {
                            // Clears the held offset so the same page can be requested again on
                            // the next scroll.
                            requestedOffset = -1
                            var message = getString(R.string.error_occurred)
                            showMessage(message)
                        }
                    }
                } catch (e: Exception) {
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Binds views by hand: each required view is looked up in turn, and id keeps the last one
        // tried so the exception can name it.
        val root = layoutInflater.inflate(R.layout.fragment_all_incident, null, false)
        var id = R.id.btnRetry
        if ((ViewBindings.findChildViewById<MaterialButton>(root, id)) != null) {
            id = R.id.card_no_data
            val cardNoData = ViewBindings.findChildViewById<CardView>(root, id)
            if (cardNoData != null) {
                id = R.id.llEmpty
                if ((ViewBindings.findChildViewById<LinearLayout>(root, id)) != null) {
                    id = R.id.rvItems
                    val rvItems = ViewBindings.findChildViewById<RecyclerView>(root, id)
                    if (rvItems != null) {
                        id = R.id.shimmer_incident
                        val findChildViewById = ViewBindings.findChildViewById<View>(root, id)
                        if (findChildViewById != null) {
                            val bind = ShimmerIncidentBinding.bind(findChildViewById)
                            id = R.id.tvNoData
                            if ((ViewBindings.findChildViewById<TextView>(root, id)) != null) {
                                binding = FragmentAllIncidentBinding(
                                    root as RelativeLayout,
                                    cardNoData,
                                    rvItems,
                                    bind
                                )
                                return binding.getRoot()
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one lookup returns null, naming the resource that was missing.
        throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))
    }

    /**
     * Clearing the cache makes the next new fragment load from offset 0, while a view recreated
     * within the same fragment reuses the cached items.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as MainViewModelProvider).getMainViewModel().eventItems.clear()
    }

    override fun onResume() {
        super.onResume()

        // Rebinds every row so the list shows the current state of its items.
        adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Window runs from offsets of -30 to 1 days from today, as computed by DateUtil.
        startDate = DateUtil.getDateFromToday(-pageSize)
        endDate = DateUtil.getDateFromToday(1)

        if (activity != null) {
            // A row callback serializes the item to JSON and passes it to the parent fragment's
            // updateIncidentState with this fragment as the state listener; the parent must
            // implement IncidentInterface or the cast throws.
            adapter = CoachingAdapter(activity as Context, activity as MediaInterface) { item, index ->
                val reviewJson = Util.getObjectMapper()
                    .writeValueAsString(item)
                (parentFragment as IncidentInterface).updateIncidentState(
                    reviewJson,
                    index,
                    "all",
                    this
                )
            }
            (binding.rvItems.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            binding.rvItems.adapter = adapter
            binding.rvItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // RecyclerView also calls onScrolled with zero deltas after a layout, which
                    // must not trigger a request.
                    if (dy != 0) {
                        if (hasMore) {
                            // canScrollVertically(1) is false once the list cannot move further
                            // down, meaning the last row is in view.
                            val reachedEnd = !recyclerView.canScrollVertically(1)
                            if (reachedEnd) {
                                adapter?.items?.size?.let { requestIncidents(it) }
                            }
                        }
                    }
                }
            })



        }
        // An empty cache means a first load; otherwise cached items are shown again without a
        // network request.
        if ((activity  as MainViewModelProvider).getMainViewModel().eventItems.size==0) {
            binding.shimmerIncident.firstShimmerLayout.startShimmer()
            binding.shimmerIncident.secondShimmerLayout.startShimmer()
            val requestManager = Glide.with((this))
            val load = requestManager.load(R.drawable.conditionwellness)
            load.into(binding.shimmerIncident.image)
            requestIncidents(defaultOffset)
        } else {
            adapter?.addItems((activity  as MainViewModelProvider).getMainViewModel().eventItems)
            showContent()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Allows offset 0 or any other offset to be requested again when the view is recreated.
        requestedOffset = -1
    }

    /**
     * Redraws all rows when the network layer asks for a refresh; errors are ignored.
     */
    override fun refresh() {
        try {
            if (adapter!=null)adapter!!.notifyDataSetChanged()
        }catch (e:Exception){

        }
    }

}
