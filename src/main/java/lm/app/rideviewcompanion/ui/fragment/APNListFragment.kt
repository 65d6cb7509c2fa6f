/*
 * Shows the saved APN configurations in a RecyclerView, in the reverse of the activity-scoped
 * MainViewModel's order, and switches to an empty-state layout when there are none. onCreateView
 * fills the list from the LiveData's current value. The observer registered in onActivityCreated
 * then replaces the list's contents on every change. onApnConfigSaved opens an options bottom
 * sheet, and its dismissal can lead into the editor. Both adding and editing go through the parent
 * fragment's showApnSettings, so this fragment must be the child of a FragmentTransitionHelper.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.APNListAdapter
import lm.app.rideviewcompanion.interfaces.APNInterface
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.main.MainViewModel

class APNListFragment : BaseFragment(), APNInterface, APNOperationOptionsFragment.DismissListener {
    private lateinit var addApnButton: MaterialButton
    private lateinit var apnListView: RecyclerView
    private lateinit var noAPNLayout: LinearLayout
    private var apnAdapter: APNListAdapter? = null
    /**
     * The same list object is handed to APNListAdapter, so it must be changed in place and never
     * reassigned, or the adapter keeps showing stale data.
     */
    private var apnList: ArrayList<APNConfigData>? = ArrayList()
    private var selectedApn: APNConfigData? = null
    private lateinit var viewModel: MainViewModel

    /**
     * Toggles the empty layout and the action bar menu by item count. The null assertion throws if
     * it runs before onCreateView has created the adapter.
     */
    private fun updateEmptyState() {
        if (activity != null) {
            if (apnAdapter?.itemCount!! > 0) {
                noAPNLayout.visibility = View.GONE
                apnListView.visibility = View.VISIBLE
                actionBarMenuController?.showActionBarMenu()

            } else {
                actionBarMenuController?.hideActionBarMenu()
                noAPNLayout.visibility = View.VISIBLE
                apnListView.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.activity_apn_list, container, false)
        noAPNLayout = view.findViewById(R.id.layout_no_apn)
        apnListView = view.findViewById(R.id.apn_list)
        addApnButton = view.findViewById(R.id.btn_add_apn)
        apnListView.setHasFixedSize(true)
        val layoutManager =
            LinearLayoutManager(context)
        apnListView.layoutManager = layoutManager
        // The activity scope shares this view model with the activity's other fragments. The
        // assertion throws if the fragment is not attached.
        viewModel = activity?.let { ViewModelProviders.of(it).get(MainViewModel::class.java) }!!
        val liveApnList: LiveData<List<APNConfigData>>? = viewModel.apnList
        // Seeding the list lets the first layout show data before the observer fires. The observer
        // clears the list before adding, so it is rebuilt rather than appended.
        liveApnList?.value?.let {
            apnList?.addAll(it)
            apnList?.reverse()
        }
        apnAdapter = APNListAdapter(apnList, this)
        apnListView.adapter = apnAdapter
        // The cast throws ClassCastException if the parent fragment is not a
        // FragmentTransitionHelper. Passing false and null starts a new entry.
        addApnButton.setOnClickListener {
            (parentFragment as FragmentTransitionHelper).showApnSettings(false, null)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Binding to viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never touches old views. On registration it also receives the current value.
        viewModel.apnList.observe(viewLifecycleOwner, Observer { apnList ->
            this.apnList?.clear()
            this.apnList?.addAll(apnList)
            // Each update is reversed as a whole, so a view model list [A, B, C] is shown as [C,
            // B, A].
            this.apnList?.reverse()
            apnAdapter?.notifyDataSetChanged()
            // Any exception thrown while updating the empty state is swallowed here.
            try {
                updateEmptyState()
            } catch (ignored: Exception) {
            }
        })
    }

    override fun onResume() {
        super.onResume()

        updateEmptyState()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun loadData() {
        (parentFragment as FragmentTransitionHelper).showApnSettings(false, null)
    }

    override fun onViewDetached() {

    }

    override fun getTitle(context: FragmentActivity): String {
        return "Configure APN"
    }

    override fun resetState() {

    }

    override fun handleResult(context: Context?, code: Int, message: String?) {

    }

    override fun getIconResId(): Int {
        return R.drawable.ic_apn_settings
    }

    /**
     * Opens the settings with true and the chosen config, while adding passes false and null.
     */
    override fun onApnConfigLoaded(apnconfig: APNConfigData) {
        (parentFragment as FragmentTransitionHelper?)!!.showApnSettings(true, apnconfig)
    }

    /**
     * Remembers the config for onDismissed and passes its APN and name to the sheet. The sheet is
     * shown only while an activity is attached.
     */
    override fun onApnConfigSaved(apnConfig: APNConfigData) {
        val operationOptionsFragment = APNOperationOptionsFragment()
        val bundle = Bundle()
        bundle.putString("apn", apnConfig.APN)
        bundle.putString("name", apnConfig.name)
        selectedApn = apnConfig
        operationOptionsFragment.arguments = bundle
        operationOptionsFragment.setDismissListener(this)
        activity?.let { operationOptionsFragment.show(it.supportFragmentManager, "Bottom Sheet Dialog Fragment") }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Opens the editor only when the dismissal message equals the remembered config's APN field.
     * For example, if "internet" is selected, a message of "internet" opens it and any other
     * message does nothing.
     */
    override fun onDismissed(message: String) {
        val currentApn = selectedApn
        if (currentApn != null && (message.equals(currentApn.APN))) {
            onApnConfigLoaded(currentApn)
        }
    }

    /**
     * Returns false when there is no adapter yet or the list is empty.
     */
    override fun isRefreshable(): Boolean {
        return (apnAdapter?.itemCount ?: 0) > 0
    }

    companion object {
    }
}
