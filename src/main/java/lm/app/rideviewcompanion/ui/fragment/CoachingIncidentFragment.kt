/*
 * Shows a paged list of coaching incidents dated from thirty days ago to tomorrow, fetched five at
 * a time and cached in the activity's main view model as eventItems. When the view is created and
 * the cache is empty, a shimmer placeholder shows and offset 0 is requested; otherwise the cached
 * items go straight into a new adapter. Scrolling to the bottom requests the next page, using the
 * adapter's item count as the offset, and lastOffset drops repeat requests. Results arrive in
 * onResult, are handled on the main thread, and are appended to both the adapter and the cache.
 * Marking an item coached goes out through the parent fragment and returns in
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
import lm.app.rideviewcompanion.databinding.FragmentCoachingIncidentBinding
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

class CoachingIncidentFragment : Fragment(), NetworkOperationListener, IncidentDetailsFragment.IncidentStateUpdateListener {
    /**
     * Number of days back from today where the query window starts.
     */
    private val rangeDays = 30

    private lateinit var binding: FragmentCoachingIncidentBinding
    private var startDate:String = ""
    private var endDate:String = ""
    private var adapter: CoachingAdapter? = null
    /**
     * Becomes false only when a page returns an empty row list, and nothing here sets it back, so
     * paging stops for the rest of this instance's life.
     */
    private var hasMore:Boolean = true
    /**
     * Offset of the last request sent, or -1 for none; it goes back to -1 on failure or when the
     * view is destroyed, so the same offset can be requested again.
     */
    private var lastOffset = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCoachingIncidentBinding.inflate(layoutInflater)
        return binding.root;
    }

    /**
     * The cache is cleared here rather than in onDestroyView, so it survives view recreation while
     * a new instance starts again from offset 0.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as MainViewModelProvider).getMainViewModel().eventItems.clear()
    }

    override fun onResume() {
        super.onResume()
        adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startDate = DateUtil.getDateFromToday(-rangeDays)
        endDate = DateUtil.getDateFromToday(1)
        activity?.let {
            adapter = CoachingAdapter(it, activity as MediaInterface, ::onBindingCompleted)
            (binding.rvItems.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            binding.rvItems.adapter = adapter
            binding.rvItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // canScrollVertically(1) is false once the bottom is reached; with 10 items
                    // loaded, the next request asks for offset 10.
                    if(hasMore && !recyclerView.canScrollVertically(1)){
                        adapter?.items?.size?.let { requestPage(it) }
                    }
                }
            })
        }
        if((activity as MainViewModelProvider).getMainViewModel().eventItems.size == 0) {
            binding.shimmerIncident.firstShimmerLayout.startShimmer()
            binding.shimmerIncident.secondShimmerLayout.startShimmer()
            Glide.with(this).load(R.drawable.v3_no_mobile_detected).into(binding.shimmerIncident.image)
            requestPage(initialOffset)
        } else {
            showList()
            // A recreated view gets a new adapter, so it is refilled from the cache and later
            // offsets follow from its item count.
            adapter?.addItems((activity as MainViewModelProvider).getMainViewModel().eventItems)
        }
    }

    /**
     * Serializes the bound item to JSON and passes this fragment as the listener, so the parent's
     * answer comes back through onIncidentStateUpdated.
     */
    private fun onBindingCompleted(eventItem: EventItem, position: Int){
        val itemStr = Util.getObjectMapper().writeValueAsString(eventItem)
        (parentFragment as IncidentInterface).updateIncidentState(itemStr,position,"coaching",this)
    }

    override fun onIncidentStateUpdated(item: EventItem?, position: Int, type: Int) {
        try {
            (adapter?.items ?: arrayListOf()).forEach {
                // The item is found by isSameIncident, not by position, and only the first match
                // is changed, redrawn and written back to the view model; any exception, such as a
                // failed cast, is ignored.
                if(it.isSameIncident(item)) {
                    it.coachingCompleted = true
                    adapter?.notifyItemChanged(position);
                    Util.updateIncident((activity as MainViewModelProvider).getMainViewModel(), it)
                    return
                }
            }
        } catch (e: java.lang.Exception){
            //Do nothing
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this reset, a recreated view could never re-request the offset that was last
        // sent.
        lastOffset = -1
    }

    override fun refresh() {
        try {
            adapter?.notifyDataSetChanged()
        } catch (e: Exception){}
    }

    override fun onResult(context: Context?, code: Int, body: String?, tag: String?) {
        if(activity != null) {
            // The network callback may run on a worker thread, so view work is posted to the main
            // looper, and results that arrive after detaching are dropped by the isAdded check.
            Handler(Looper.getMainLooper()).post {
                try {
                    if(isAdded) {
                        showList()
                        // An empty body or any code other than 200 resets lastOffset so the next
                        // scroll retries the same page.
                        if(body.isNullOrEmpty() || code != 200){
                            lastOffset = -1
                            activity?.let {
                                (it as MessageInterface).showInfoMessage(getString(R.string.error_occurred))
                            }
                        } else {
                            handleIncidentsResponse(body)
                        }
                    }
                } catch (e: Exception) {}
            }
        }
    }

    private fun handleIncidentsResponse(body: String?){
        try {
            val incidents = Util.getObjectMapper().readValue(body,CoachingIncidents::class.java)
            // A null row changes nothing, while an empty row ends paging and shows the no-data
            // card only if nothing has loaded yet; parse errors reset lastOffset.
            if(incidents.row.isNullOrEmpty().not()){
                adapter?.addItems(incidents.row as ArrayList<EventItem>)
                // The cache list is locked while appending because the activity shares it.
                synchronized((activity as MainViewModelProvider).getMainViewModel().eventItems) {
                    (activity as MainViewModelProvider).getMainViewModel().eventItems.addAll(incidents.row as ArrayList<EventItem>)
                }
            } else if(incidents.row != null && incidents.row!!.isEmpty()) {
                hasMore = false
                if(adapter?.items != null && adapter?.items!!.isEmpty()) {
                    binding.cardNoData.visibility = View.VISIBLE
                    binding.rvItems.visibility = View.GONE
                }
            }
        } catch (e: Exception){
            lastOffset = -1
        }
    }

    private fun requestPage(offset: Int){
        // When offline or detached, no request is sent and only a message is shown.
        if(NetworkUtil.isNetworkConnected(context) && isAdded){
            // Scroll events keep firing while the list sits at the bottom, so a call repeating the
            // offset last requested is dropped and each offset is requested once unless it fails.
            if(lastOffset != offset) {
                lastOffset = offset
                activity?.let {
                    // The URL is built and the request sent on the shared thread pool; each page
                    // asks for five items.
                    RideViewGlobalThreadPool.execute {
                        val urlBuilder = Uri.Builder()
                        urlBuilder.scheme("https")
                            .authority("api.fleet.example")
                            .appendPath("coaching-events")
                        urlBuilder.appendQueryParameter("startDate", startDate)
                        urlBuilder.appendQueryParameter("endDate", endDate)
                        urlBuilder.appendQueryParameter(
                            "offset", offset.toString()
                        )
                        urlBuilder.appendQueryParameter(
                            "limit", 5.toString()
                        )
                        HTTPClientBase.get("coaching", it, urlBuilder.build().toString(),this@CoachingIncidentFragment)
                    }
                }
            }
        } else {
            try {
                // getString can throw once the fragment is detached, which the catch absorbs.
                val noInternetMsg = getString(R.string.no_internet_access)
                activity?.let {
                    (it as MessageInterface).showInfoMessage(noInternetMsg)
                }
            } catch (e: Exception){
                //Do nothing
            }
        }
    }

    private fun showList(){
        // Runs before every result is handled, so the no-data card appears again only when an
        // empty page finds the adapter empty.
        binding.shimmerIncident.root.visibility = View.GONE
        binding.cardNoData.visibility = View.GONE
        binding.rvItems.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Offset of the first page, requested when no cached items exist.
         */
        const val initialOffset = 0
    }
}
