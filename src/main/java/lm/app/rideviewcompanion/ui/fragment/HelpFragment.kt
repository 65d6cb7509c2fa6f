/*
 * Builds the help screen at runtime from JSON help data. Each group in the "data" array becomes a
 * styled title followed by a card holding a RecyclerView of question and answer items. onResume
 * triggers the build once per created view, and onCreateView clears contentLoaded so a new view is
 * filled again. Every group's HelpAdapter is kept in adapters and reports expansions back through
 * onExpand, which collapses the other groups so that only one group shows an expanded item at a
 * time.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.random.Random

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.HelpAdapter
import lm.app.rideviewcompanion.main.HelpJson
import lm.app.rideviewcompanion.pojo.HelpElement
import lm.app.rideviewcompanion.util.Util

class HelpFragment : BaseFragment(), HelpAdapter.OnExpandCallBack {

    /**
     * Holds the adapter of the group being built, so after loading it refers to the last group.
     */
    var currentAdapter: HelpAdapter? = null
    var contentLoaded = false
    /**
     * Holds one adapter per help group, in the order of the JSON array, and onExpand walks this
     * list.
     */
    val adapters = ArrayList<HelpAdapter>()
    lateinit var parentLayout : LinearLayout
    var titleViews = ArrayList<TextView>()

    /**
     * Resets every other group's expandedPosition to -1 and redraws it. The adapter that called in
     * is left alone so it keeps its own expansion.
     */
    override fun onExpand(adapter: HelpAdapter) {
        for (ad in adapters){
            if(adapter != ad)
                ad?.run {
                    expandedPosition = -1
                    notifyDataSetChanged()
                }
        }
    }

    companion object

    /**
     * Expects parentLayout to be set and the fragment's view to exist, which holds when this is
     * called from onResume after onCreateView. Each entry in a group's "content" must have the
     * string keys "q" and "a"; a missing key or a missing "data" array throws JSONException.
     */
    fun loadHelpContent() {
        // Set before parsing, so a failure partway through still counts as loaded, and onResume
        // does not retry until the view is recreated.
        contentLoaded = true
        val helpElementListData = HelpJson().helpData.getJSONArray("data")
        for (i in 0 until helpElementListData.length()) {
            val helpGroupData = helpElementListData.getJSONObject(i)
            val header = helpGroupData.getString("title")
            val contentList = helpGroupData.getJSONArray("content")

            val headerItems = ArrayList<HelpElement>()

            for (j in 0 until contentList.length()) {
                val elem = contentList.getJSONObject(j)
                headerItems.add(HelpElement(elem.getString("q"), elem.getString("a")))
            }

            // The !! throws if the fragment has no activity at this point.
            val recyclerView = activity?.run { RecyclerView(baseContext) }!!
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(context)
            currentAdapter =
                activity.run { HelpAdapter(headerItems, this@HelpFragment, i) }

            val title = activity?.run { TextView(baseContext) }!!.apply {
                // The id lets the title be looked up again through the fragment's view once it has
                // been added to parentLayout.
                id = Random.nextInt() + i
                text = header
            }
            recyclerView.isNestedScrollingEnabled = false
            parentLayout.addView(title)
            titleViews.add(title)
            val cardView = activity?.run { CardView(baseContext) }!!.apply {
                id = Random.nextInt() + i
            }

            parentLayout.addView(cardView)
            // This lookup searches the fragment's view tree, so it only finds the card because
            // addView ran just above.
            view?.findViewById<CardView>(cardView.id)?.run {
                radius = 4F
                isNestedScrollingEnabled = false
                setCardBackgroundColor(this@HelpFragment.resources.getColor(R.color.widget_background))
                addView(recyclerView)
            }
            val titleTextView = view?.findViewById<TextView>(title.id)
            val titleLayouParams = titleTextView?.run {
                this.layoutParams as LinearLayout.LayoutParams?
            }
            titleTextView?.setTextAppearance(R.style.HomeTileLayoutHeader)
            // The margins are left, top, right and bottom. The first title gets no top gap, and
            // each later one gets 32dp to separate it from the card before it; every title gets
            // 16dp on the right and bottom.
            if (i == 0) {
                titleLayouParams?.setMargins(
                    Util.dpToPx(resources, 0),
                    Util.dpToPx(resources, 0),
                    Util.dpToPx(resources, 16),
                    Util.dpToPx(resources, 16)
                )
            } else {
                titleLayouParams?.setMargins(
                    Util.dpToPx(resources, 0),
                    Util.dpToPx(resources, 32),
                    Util.dpToPx(resources, 16),
                    Util.dpToPx(resources, 16)
                )
            }
            titleTextView?.layoutParams = titleLayouParams;
            recyclerView.adapter = currentAdapter
            recyclerView.setNestedScrollingEnabled(false)
            this.currentAdapter?.run {
                adapters.add(this)
            }
        }
    }

    override fun handleResult(context: Context?, whatHappened: Int, status: String?) {
    }

    override fun getTitle(activity: FragmentActivity): String = "Help"
    override fun isRefreshable(): Boolean = false
    override fun loadData() = Unit
    override fun resetState() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentLoaded = false
        val root = inflater.inflate(R.layout.help_layout, container, false)
        parentLayout = root.findViewById(R.id.parent_layout)
        val scrollView = root.findViewById<ScrollView>(R.id.scroll_view)


        return root
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDetached() {
    }

    override fun onResume() {
        super.onResume()
        actionBarMenuController?.hideActionBarMenu()
        if (!contentLoaded) {
            try {
                // Errors from malformed help data are swallowed, which leaves whatever groups were
                // added before the failure.
                loadHelpContent()
            } catch (e: Exception) {

            }
        }
    }
}
