/*
 * Shows a user's incident summary for a chosen past period: a pie chart of event counts by type
 * with coloured labels, trip and incident totals, and a list of highlighted incidents. Choosing a
 * duration, or pressing retry, calls loadRange. It sets startDate and endDate, shows shimmer
 * placeholders and sends two background GET requests, whose replies come back to onResult tagged
 * "DriverSummary" or "Highlights". onResult moves to the main thread, hides the shimmers and
 * passes the body to showSummary or showHighlights; empty, non-200 or failing replies switch to
 * the no-data panel. The highlights live in an IncidentAdapter whose items are changed in place
 * when the details screen reports a raised challenge or completed coaching.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue
import lecho.lib.hellocharts.view.PieChartView
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.adapters.IncidentAdapter
import lm.app.rideviewcompanion.databinding.FragmentDriverBinding
import lm.app.rideviewcompanion.databinding.ShimmerIncidentBinding
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.interfaces.MainViewModelProvider
import lm.app.rideviewcompanion.interfaces.MediaInterface
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.main.IncidentSummary
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.network.HTTPClientBase
import lm.app.rideviewcompanion.pojo.EventDetails
import lm.app.rideviewcompanion.pojo.EventItem
import lm.app.rideviewcompanion.pojo.Highlights
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.DateUtil
import lm.app.rideviewcompanion.util.NetworkUtil
import lm.app.rideviewcompanion.util.Util
import org.json.JSONException
import java.net.HttpURLConnection

/**
 * The casts in this class expect the parent fragment to implement FragmentTransitionHelper and the
 * activity to be a MainActivity that also implements MainViewModelProvider, MediaInterface and
 * MessageInterface.
 */
class UserFragment : BaseFragment(), NetworkOperationListener, SelectDurationFragment.OnSelectDurationListener,
    IncidentDetailsFragment.IncidentStateUpdateListener {

    /**
     * Position in the duration picker: 0, 1 and 2 stand for 7, 14 and 30 days. It is handed to
     * SelectDurationFragment so the dialog can show the current choice, and the retry button uses
     * it to request the same range again.
     */
    private var selectedIndex = DEFAULT_INDEX

    /**
     * Assigned in onCreateView, so any method that touches the binding before the view is created
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentDriverBinding

    /**
     * While false, onCreateView and onViewStateRestored each start a 7-day load; it is read from
     * the saved-state key "isLoaded".
     */
    private var isLoaded = false
    /**
     * Set by loadData; the back-stack listener refreshes the highlight rows only while this is
     * true.
     */
    private var needsReload = false
    /**
     * showSummary clears and refills labelColors (colour resource IDs) and labelKeys (event-type
     * keys) together. populateChipLabels reads both at the same index, so the two lists must stay
     * the same length.
     */
    private val labelColors = ArrayList<Int>()
    private val pieColors = ArrayList<Int>()
    private val labelKeys = ArrayList<String>()
    /**
     * Kept so that onDestroyView can remove the same listener instance it registered.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null


    /**
     * Both dates come from DateUtil.getDateFromToday and are read by the background tasks when
     * they build their URLs.
     */
    private var startDate:String = ""
    private var endDate:String = ""

    /**
     * Example: days = 1 loads a 14-day window and shows the two-weeks label. An index outside 0..2
     * is stored but starts no load.
     */
    override fun onDurationSelected(days: Int) {

        // Choosing the range already shown sends no new requests.
        if(selectedIndex == days) {
            return
        }

        selectedIndex = days

        // Restores the chart panel in case an earlier attempt left the no-data panel showing.
        binding.rlSummaryChart.visibility = View.VISIBLE
        binding.rlNoData.visibility = View.GONE

        // The selection is a position in the duration picker, mapped to a number of days
        when (days) {
            0 -> {
                loadRange(7)
                binding.tvSelectTime.text = getString(R.string.future_week)
            }

            1 -> {
                loadRange(14)
                binding.tvSelectTime.text = getString(R.string.future_two_weeks)
            }

            2 -> {
                loadRange(30)
                binding.tvSelectTime.text = getString(R.string.future_thirty_days)
            }
        }
    }

    /**
     * Maps the user type from DataUtil to a localized title. Any other type returns the literal
     * "DRIVER", which is not taken from resources.
     */
    override fun getTitle(context: FragmentActivity): String {

        when(DataUtil().getUserType(context)){

            "DRIVER" -> {
                return  getString(R.string.driver)
            }

            "INSTALLER" -> {
                return  getString(R.string.installer)
            }

            else -> {
                return "DRIVER"
            }
        }

    }

    /**
     * Sets needsReload so the back-stack listener redraws the highlights once the parent has
     * opened the profile.
     */
    override fun loadData() {
        // The parent's showProfile is called after the flag is set, so the flag is already true
        // when the back stack changes.
        needsReload = true
        (parentFragment as FragmentTransitionHelper).showProfile()
    }

    /**
     * Rebuilds the label row under the chart with one column_label_item per labelKeys entry. Each
     * dot is tinted with labelColors[i], and each label shows the event's displayName, or the raw
     * key when MainActivity.getEventDetails has no entry for it. Nothing is built while the
     * fragment has no activity.
     */
    private fun populateChipLabels(){
        val context: Context? = activity
        if(context != null){
            // Clearing first keeps repeated summary loads from adding duplicate labels.
            binding.chartLabels.removeAllViews()
            for (i in labelKeys.indices) {
                // The item is inflated without a parent, so the addView below is what attaches it.
                // Its root must be a ConstraintLayout for the cast that follows.
                val view = layoutInflater.inflate(R.layout.column_label_item, null, false)

                // Throws a NullPointerException naming the resource if the item layout lacks the
                // view, the same check onCreateView uses.
                val icon = ViewBindings.findChildViewById<View>(view, R.id.colorDot)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.colorDot))
                val label = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.label)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.label))

                val constraintLayout = view as ConstraintLayout

                icon.backgroundTintList = ContextCompat.getColorStateList(context, labelColors.get(i))
                label.text = labelKeys.get(i)

                val eventDetailsMap: HashMap<String, EventDetails> = MainActivity.getEventDetails()
                // For keys that showSummary added, the map has an entry, so the display name is
                // used; otherwise the raw key set above stays.
                if (eventDetailsMap[labelKeys.get(i)] == null) {
                    val eventNameLabel = labelKeys.get(i)
                    label.text = eventNameLabel
                } else {
                    val eventDetails = eventDetailsMap[labelKeys.get(i)]
                    label.text = eventDetails?.displayName
                }

                binding.chartLabels.addView(constraintLayout)
            }
        }
    }

    /**
     * Starts a load for the last range days. For example, range = 14 sets startDate to 14 days
     * before today and endDate to tomorrow. The two requests run independently and may answer in
     * either order; each reply fills only its own part of the screen. When offline, the no-data
     * panel with retry appears instead.
     */
    private fun loadRange(range: Int) {

        val cal = DateUtil
        endDate = cal.getDateFromToday(1)
        startDate = cal.getDateFromToday(-range)

        // --- Show loading state (shimmer) ---
        binding.pieChart.visibility = View.GONE
        binding.chartLabels.visibility = View.GONE
        binding.tvTripCount.visibility = View.GONE
        binding.tvInncidentsCount.visibility = View.GONE
        binding.rvHighLights.visibility = View.GONE

        binding.shimerLayout.visibility = View.VISIBLE
        binding.shimmerTrip.visibility = View.VISIBLE
        binding.shimmerIncident.visibility = View.VISIBLE

        binding.tvHighlights.visibility = View.VISIBLE
        binding.shimerHighlights.visibility = View.VISIBLE
        binding.shimmerLabel.visibility = View.VISIBLE

        binding.shimmerLabel.startShimmer()
        binding.shimerLayout.startShimmer()
        binding.shimmerTrip.startShimmer()
        binding.shimmerIncident.startShimmer()
        binding.includShimmer.secondShimmerLayout.startShimmer()
        binding.includShimmer.firstShimmerLayout.startShimmer()

        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this)
            .load(R.drawable.road_2024_10_19_new)
            .into(binding.includShimmer.image)

        // Connectivity is checked with the fragment's context; the requests then use the activity,
        // and nothing is sent while it is null.
        if(NetworkUtil.isNetworkConnected(context)) {

            val context = activity

            if(context != null) {

                // The task reads startDate and endDate when it runs, not when it is queued, so a
                // later loadRange call can change the window an earlier queued task sends.
                RideViewGlobalThreadPool.execute {

                    val uriBuilder = Uri.Builder()

                    uriBuilder.scheme("https")
                        .authority("api.service.example")
                        .appendPath("v2")
                        .appendPath("driver-stats")

                    uriBuilder.appendQueryParameter("startDate", startDate)
                    uriBuilder.appendQueryParameter("endDate", endDate)

                    val url = uriBuilder.build().toString()

                    // The tag "DriverSummary" comes back to onResult as type, which picks the
                    // handler by it, so the two must stay in sync.
                    HTTPClientBase.get(
                        "DriverSummary", context, url, this@UserFragment
                    )

                }

                RideViewGlobalThreadPool.execute {

                    val uriBuilder = Uri.Builder()

                    uriBuilder.scheme("https")
                        .authority("api.service.example")
                        .appendPath("severe-violations")

                    uriBuilder.appendQueryParameter("startDate", startDate)
                    uriBuilder.appendQueryParameter("endDate", endDate)

                    val url = uriBuilder.build().toString()

                    HTTPClientBase.get(
                        "Highlights", context, url, this@UserFragment
                    )
                }

            }
        } else {
            // With retry shown, the user can ask again once a connection is back.
            showNoData(true)
            val message = getString(R.string.no_internet_access)
            // A ClassCastException from an activity without MessageInterface is swallowed, so only
            // the message is lost.
            try {
                (activity as MessageInterface?)?.showInfoMessage(message)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * showRetry = true is used for failures: it shows the no-data text and retry button and hides
     * the incidents, highlights and shimmer sections. showRetry = false is used by showSummary
     * when there are zero violations: it only swaps the panels and hides retry.
     */
    private fun showNoData(showRetry: Boolean) {

        binding.rlSummaryChart.visibility = View.GONE
        binding.rlNoData.visibility = View.VISIBLE

        binding.tvHighlights.visibility = View.GONE

        if (showRetry) {

            val context: Context? = activity

            if(context != null) {
                binding.tvNodata.text = context.getString(R.string.msg_no_data)
            }

            binding.btnRetry.visibility = View.VISIBLE
            binding.tvSelectTime.visibility = View.VISIBLE

            binding.llIncidents.visibility = View.GONE
            binding.tvViewIncidents.visibility = View.GONE
            binding.tvHighlights.visibility = View.GONE
            binding.rvHighLights.visibility = View.GONE
            binding.includShimmer.root.visibility = View.GONE

        } else {
            binding.btnRetry.visibility = View.GONE
        }
    }

    /**
     * The reply may arrive on any thread; the work is posted to the main looper. isAdded is
     * checked only when the reply arrives, not again when the posted runnable runs.
     */
    override fun onResult(context: Context?, code: Int, body: String?, type: String?) {

        if (isAdded()) {

            val handler = Handler(Looper.getMainLooper())

            handler.post(Runnable {
                try {

                    // For either request, a null or empty body or a status other than 200 shows
                    // the no-data panel with retry.
                    if (body == null || body.isEmpty() || code != HttpURLConnection.HTTP_OK) {

                        showNoData(true)

                        return@Runnable
                    }

                    // type!! throws for a null type, but that happens inside the try, so it also
                    // ends in showNoData. The summary tag is matched with contains, while
                    // highlights need an exact match.
                    if (type!!.contains("DriverSummary")) {

                        // Both branches hide every shimmer, so whichever reply comes first reveals
                        // the summary views even while the other request is still pending.
                        hideShimmers()
                        showSummary(body)

                    } else if (type == "Highlights") {

                        hideShimmers()
                        showHighlights(body)
                    }

                } catch (e: Exception) {
                    // Any parsing or rendering exception that reaches here is shown as the no-data
                    // panel.
                    showNoData(true)
                }
            })
        }
    }

    /**
     * Parses the body with Highlights and flattens every list in eventSummaryMap into one list, in
     * the map's key order. An empty result hides the heading and shows an info message only when
     * this class is the container's current fragment. Otherwise a new IncidentAdapter is
     * installed; tapping an item serializes it to JSON and asks the parent to open its details
     * with this fragment as the update listener.
     */
    private fun showHighlights(body: String) {

        val incidentOccurrences = ArrayList<EventItem>()
        // If the activity does not implement MainViewModelProvider, this cast throws, and
        // onResult's catch turns that into the no-data panel.
        val viewModelProvider: MainViewModelProvider = activity as MainViewModelProvider
        val highlights = Highlights(viewModelProvider, body)

        for (key in highlights.eventSummaryMap.keys) {
            val aggregateSummaries = highlights.eventSummaryMap[key]
            if (aggregateSummaries != null) {
                incidentOccurrences.addAll(aggregateSummaries)
            }
        }

        if (incidentOccurrences.isEmpty()) {
            if (activity != null) {
                binding.tvHighlights.visibility = View.GONE
                try {
                    val activity = (activity as MainActivity)
                    val container = activity.getContainerFragment()?.currentFragment()
                    if (container is UserFragment) {
                        activity.showInfoMessage(activity.resources.getString(R.string.no_highlights))
                    }
                } catch (e: Exception) {
                }
            }

        } else {
            val context = activity
            if (context != null) {

                binding.rvHighLights.visibility = View.VISIBLE

                try {

                    binding.tvHighlights.visibility = View.VISIBLE

                    val recycleView: RecyclerView = binding.rvHighLights

                    val mediaInterface: MediaInterface = activity as MediaInterface

                    // The adapter position passed on here comes back in onIncidentStateUpdated,
                    // which redraws that row.
                    val listener = { summaryItem: EventItem, position: Int ->
                        val json = Util.getObjectMapper().writeValueAsString(summaryItem)

                        (parentFragment as FragmentTransitionHelper).openIncidentDetails(
                            getString(R.string.incident_details),
                            json,
                            this@UserFragment,
                            position,
                            "highlight",
                            "",
                        )
                    }

                    // Each reply replaces the adapter, so later state updates change this new
                    // list.
                    recycleView.adapter = IncidentAdapter(context, incidentOccurrences, mediaInterface, listener)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Parses the body with IncidentSummary. With an eventTotal of zero, only the two counts are
     * shown and the panels are swapped without retry. Otherwise each event type with a nonzero
     * count and an entry in the event details map becomes a slice, and the incident count shown is
     * labelSum, the sum of the charted counts. Example: counts {A:3, B:0, C:2} with C unknown give
     * one slice of 3, labelSum 3 and labelKeys [A].
     */
    private fun showSummary(body:String) {
        try {


            val colorPieChartData = ArrayList<SliceValue>()

            val incidentSummary = IncidentSummary(body)
            val tripCount = incidentSummary.tripCount
            val violationCount = incidentSummary.eventTotal
            var labelSum = 0
            if (violationCount == 0) {
                binding.tvTripCount.text = tripCount.toString()
                binding.tvInncidentsCount.text = violationCount.toString()
                showNoData(false)
            } else {
                binding.tvTripCount.text = tripCount.toString()
                labelColors.clear()
                labelKeys.clear()
                for (entry in incidentSummary.eventCounts.entries) {
                    val key = entry.key
                    if (entry.value != 0) {
                        val eventDetailsMap = MainActivity.getEventDetails()
                        if (eventDetailsMap[key] != null) {
                            val context: Context? = activity
                            if (context != null) {
                                labelSum += entry.value
                                // The slice colour and the label colour come from the same
                                // colorID, which is how a label matches its slice.
                                colorPieChartData.add(SliceValue(entry.value.toFloat(), ContextCompat.getColor(context, eventDetailsMap[key]!!.colorID)))
                                pieColors.add(ContextCompat.getColor(context, eventDetailsMap[key]!!.colorID))
                                labelColors.add(eventDetailsMap[key]!!.colorID)
                            }
                            labelKeys.add(key)
                        }
                    }
                }

                // Slices are sorted by ascending count, so their order can differ from the label
                // order; labels are matched to slices by colour only.
                colorPieChartData.sortWith(Comparator { lhs, rhs ->
                    lhs.value.compareTo(rhs.value)
                })
                binding.tvInncidentsCount.text = labelSum.toString()
                val pieChartData = PieChartData(colorPieChartData)
                // The chart is static: no labels on slices, no gaps, no rotation and no touch or
                // selection.
                pieChartData.setHasLabels(false)
                binding.pieChart.isChartRotationEnabled = false
                pieChartData.slicesSpacing = 0
                binding.pieChart.isValueSelectionEnabled = false
                binding.pieChart.isClickable = false
                binding.pieChart.isValueTouchEnabled = false
                binding.pieChart.pieChartData = pieChartData
                populateChipLabels()
            }
        } catch (e:JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the placeholders with the real count, label and chart views and stops the summary
     * and include shimmers.
     */
    private fun hideShimmers() {
        binding.shimerLayout.visibility = View.GONE
        binding.shimmerTrip.visibility = View.GONE
        binding.shimmerIncident.visibility = View.GONE
        binding.shimerHighlights.visibility = View.GONE
        binding.shimmerLabel.visibility = View.GONE

        binding.tvTripCount.visibility = View.VISIBLE
        binding.tvInncidentsCount.visibility = View.VISIBLE
        binding.chartLabels.visibility = View.VISIBLE
        binding.pieChart.visibility = View.VISIBLE

        binding.shimerLayout.stopShimmer()
        binding.shimmerTrip.stopShimmer()
        binding.shimmerIncident.stopShimmer()
        binding.includShimmer.secondShimmerLayout.stopShimmer()
        binding.includShimmer.firstShimmerLayout.stopShimmer()
    }

    /**
     * Inflates fragment_driver and builds the binding by hand; the layout root must be a
     * RelativeLayout for the cast used on the binding. It then registers the back-stack listener,
     * starts the first load when isLoaded is false, and wires the click handlers.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflate root
        val view = layoutInflater.inflate(R.layout.fragment_driver, null, false)

        // Every required child view must be present in the inflated layout
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Some lookups below keep no reference and only check that the view exists, because the
        // binding constructor does not take them.
        val btnRetry = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnRetry)
            ?: throw missingView(R.id.btnRetry)
        ViewBindings.findChildViewById<CardView>(view, R.id.cardView)
            ?: throw missingView(R.id.cardView)
        val chartLabels = ViewBindings.findChildViewById<FlexboxLayout>(view, R.id.chartLabels)
            ?: throw missingView(R.id.chartLabels)
        val includShimmerView = ViewBindings.findChildViewById<View>(view, R.id.includShimmer)
            ?: throw missingView(R.id.includShimmer)
        val includShimmer = ShimmerIncidentBinding.bind(includShimmerView)
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.linearLayout)
            ?: throw missingView(R.id.linearLayout)
        val llIncidents = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llIncidents)
            ?: throw missingView(R.id.llIncidents)
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.llTrips)
            ?: throw missingView(R.id.llTrips)
        ViewBindings.findChildViewById<NestedScrollView>(view, R.id.nestedScrollView)
            ?: throw missingView(R.id.nestedScrollView)
        val pieChart = ViewBindings.findChildViewById<PieChartView>(view, R.id.pieChart)
            ?: throw missingView(R.id.pieChart)
        val rlNoData = ViewBindings.findChildViewById<LinearLayout>(view, R.id.rlNoData)
            ?: throw missingView(R.id.rlNoData)
        val rlSummaryChart = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.rlSummaryChart)
            ?: throw missingView(R.id.rlSummaryChart)
        val rvHighLights = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvHighLights)
            ?: throw missingView(R.id.rvHighLights)
        val shimerHighlights = ViewBindings.findChildViewById<LinearLayout>(view, R.id.shimerHighlights)
            ?: throw missingView(R.id.shimerHighlights)
        val shimerLayout = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimerLayout)
            ?: throw missingView(R.id.shimerLayout)
        val shimmerIncident = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmerIncident)
            ?: throw missingView(R.id.shimmerIncident)
        val shimmerLabel = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmerLabel)
            ?: throw missingView(R.id.shimmerLabel)
        val shimmerTrip = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmerTrip)
            ?: throw missingView(R.id.shimmerTrip)
        val tvHighlights = ViewBindings.findChildViewById<TextView>(view, R.id.tvHighlights)
            ?: throw missingView(R.id.tvHighlights)
        ViewBindings.findChildViewById<TextView>(view, R.id.tvIncidentTitle)
            ?: throw missingView(R.id.tvIncidentTitle)
        ViewBindings.findChildViewById<TextView>(view, R.id.tvIncidents)
            ?: throw missingView(R.id.tvIncidents)
        val tvInncidentsCount = ViewBindings.findChildViewById<TextView>(view, R.id.tvInncidentsCount)
            ?: throw missingView(R.id.tvInncidentsCount)
        val tvNodata = ViewBindings.findChildViewById<TextView>(view, R.id.tvNodata)
            ?: throw missingView(R.id.tvNodata)
        val tvSelectTime = ViewBindings.findChildViewById<TextView>(view, R.id.tvSelectTime)
            ?: throw missingView(R.id.tvSelectTime)
        ViewBindings.findChildViewById<TextView>(view, R.id.tvTitle)
            ?: throw missingView(R.id.tvTitle)
        val tvTripCount = ViewBindings.findChildViewById<TextView>(view, R.id.tvTripCount)
            ?: throw missingView(R.id.tvTripCount)
        val tvViewIncidents = ViewBindings.findChildViewById<TextView>(view, R.id.tvViewIncidents)
            ?: throw missingView(R.id.tvViewIncidents)

        // The argument order must match the FragmentDriverBinding constructor parameters.
        binding = FragmentDriverBinding(view as RelativeLayout,
            btnRetry, chartLabels, includShimmer, llIncidents, pieChart, rlNoData,
            rlSummaryChart, rvHighLights, shimerHighlights, shimerLayout, shimmerIncident, shimmerLabel,
            shimmerTrip, tvHighlights, tvInncidentsCount, tvNodata, tvSelectTime, tvTripCount, tvViewIncidents
            )

        // Runs on every back-stack change in the parent's fragment manager; once needsReload is
        // set, it rebinds the existing highlight rows, for example after returning from the
        // profile.
        val listener = FragmentManager.OnBackStackChangedListener {
            val context = activity
            if (context != null) {
                val needUpdate = needsReload
                if (needUpdate) {

                    if(isAdded) {
                        DataUtil().getDateFormat(context)
                    }

                    binding.rvHighLights.adapter?.notifyDataSetChanged()
                }
            }
        }
        backStackListener = listener
        parentFragmentManager.addOnBackStackChangedListener(listener)


        if(! isLoaded){
            // The first load covers 7 days, matching DEFAULT_INDEX.
            loadRange(7)
        }

        selectedIndex = DEFAULT_INDEX

        binding.tvViewIncidents.setOnClickListener {
            (parentFragment as FragmentTransitionHelper).showCoachingPanel()
        }

        binding.tvSelectTime.setOnClickListener {
            // The dialog receives the current index and reports the new choice to
            // onDurationSelected.
            val fragment = SelectDurationFragment(selectedIndex, this)
            fragment.show(parentFragmentManager, "")

        }
        // Restores every section that showNoData(true) hid, then reloads the range for
        // selectedIndex with the same mapping as onDurationSelected; any other index falls back to
        // 7 days.
        binding.btnRetry.setOnClickListener {
            binding.rlSummaryChart.visibility = View.VISIBLE
            binding.rlNoData.visibility = View.GONE

            binding.btnRetry.visibility = View.GONE
            binding.tvSelectTime.visibility = View.VISIBLE

            binding.llIncidents.visibility = View.VISIBLE
            binding.tvViewIncidents.visibility = View.VISIBLE
            binding.tvHighlights.visibility = View.VISIBLE
            binding.rvHighLights.visibility = View.VISIBLE

            loadRange(when (selectedIndex) { 1 -> 14; 2 -> 30; else -> 7 })
        }

        return binding.root
    }

    override fun onViewDetached() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener keeps the parent's manager from calling into a fragment whose view
        // is gone.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null
    }

    /**
     * Clears the alertEvents held by the activity's main view model. The cast assumes the activity
     * is still attached and implements MainViewModelProvider.
     */
    override fun onDestroy() {
        super.onDestroy()
        val context: Context? = activity
        (context as MainViewModelProvider).getMainViewModel().alertEvents.clear()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the highlight rows so changes made on the details screen are shown on return.
        binding.rvHighLights.adapter?.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // The flag is restored from the saved bundle before it is checked.
            isLoaded = savedInstanceState.getBoolean("isLoaded")
        }
        if(! isLoaded){
            loadRange(7)
        }
    }

    override fun isRefreshable(): Boolean {
        return true
    }

    /**
     * Only rebinds the rows already shown and sends no new request; exceptions are ignored.
     */
    override fun refresh() {
        try {
            binding.rvHighLights.adapter?.notifyDataSetChanged()
        } catch (ignored: Exception) {

        }
    }

    override fun handleResult(context: Context?, code: Int, body: String?) {
    }

    override fun resetState(){ }

    /**
     * action 1 sets challengeRaised and action 0 sets coachingCompleted on the first item for
     * which isSameIncident matches; other actions are ignored. If the adapter is missing or not an
     * IncidentAdapter, the cast throws and the exception is swallowed.
     */
    override fun onIncidentStateUpdated(event: EventItem?, position: Int, action: Int) {

        try {

            // 1: challenge raised, 0: coaching completed
            if (action == 1) {


                for (aggregateSummary in (binding.rvHighLights.adapter as IncidentAdapter).items) {
                    if (aggregateSummary.isSameIncident(event)) {
                        aggregateSummary.challengeRaised = true
                        break
                    }
                }

                // Redraws the row at the position the details screen passed back, which is the one
                // the click listener sent.
                binding.rvHighLights.adapter?.notifyItemChanged(position)
            }  else if (action == 0) {

                for (aggregateSummary in (binding.rvHighLights.adapter as IncidentAdapter).items) {
                    if (aggregateSummary.isSameIncident(event)) {
                        aggregateSummary.coachingCompleted = true
                        break
                    }
                }

                binding.rvHighLights.adapter?.notifyItemChanged(position)
            }

        } catch (e: Exception) {
        }
    }

    companion object {

        /**
         * Index 0 is the 7-day choice.
         */
        private const val DEFAULT_INDEX:Int = 0
    }
}
