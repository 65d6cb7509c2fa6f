/*
 * Builds the dash cam settings screen: a volume slider that sends each change to the camera and
 * saves it, and a two-entry list that opens Wi-Fi hotspot or APN setup through the parent
 * fragment. Taps in the list come back through onSettingsChanged, because this fragment is passed
 * to the adapter as its SettingsInterface.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import kotlin.math.roundToInt
import dalladex.lib.SmartCamera
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.SettingsAdapter
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.interfaces.SettingsInterface
import lm.app.rideviewcompanion.main.SettingsConfig
import lm.app.rideviewcompanion.util.SharedPrefUtil

class SettingsFragment : BaseFragment(), SettingsInterface, AlertVolumeFragment.DismissListener {

    lateinit var generalSettingsListView: RecyclerView
    var settingsItems = ArrayList<SettingsConfig>()
    private var settingsAdapter: SettingsAdapter? = null
    private lateinit var volumeSlider: Slider
    private lateinit var volumeText: TextView

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var view = inflater.inflate(R.layout.fragment_settings, container, false)

        volumeSlider = view.findViewById(R.id.slider_volume)
        volumeText = view.findViewById(R.id.tv_volume)

        // Each change is rounded to a whole number, which is sent to SmartCamera, saved as the
        // alert volume and shown in volumeText; for example, 7.6 becomes 8 in all three places.
        volumeSlider.addOnChangeListener { _, value, _ ->
            SmartCamera.setVolume(activity, value.roundToInt())
            activity?.let { SharedPrefUtil(it).getInstance(it).setAlertVolume(it, value.roundToInt()) }
            volumeText.text="${value.roundToInt()}"
        }
        volumeSlider.valueTo = 15f
        // 4.5 rounds to 5, so the slider covers 5 to 15.
        volumeSlider.valueFrom = 4.5f.roundToInt().toFloat()
        // The listener is already attached, so assigning the stored volume here also runs it once.
        // Because of the two !! operators, a missing activity or a missing stored volume throws.
        volumeSlider.value = activity?.let{ SharedPrefUtil(it).getInstance(it).getAlertVolume(it.applicationContext)!!.toFloat() }!!

        volumeText.text="${volumeSlider.value.roundToInt()}"

        generalSettingsListView = view.findViewById(R.id.general_settings_list)
        val layoutManager2 = LinearLayoutManager(context)
        generalSettingsListView.layoutManager = layoutManager2

        // onCreateView runs again whenever the view is rebuilt, so the list is emptied before the
        // two entries are added, which prevents repeated rows.
        settingsItems.clear()

        settingsItems.add(SettingsConfig("Setup Wi-Fi Hotspot"))
        settingsItems.add(SettingsConfig("Configure APN"))

        activity?.let {
            // The adapter is built only when an activity is attached; otherwise the list gets a
            // null adapter.
            settingsAdapter = SettingsAdapter(it, settingsItems, this)
        }
        generalSettingsListView.adapter = settingsAdapter

        return view
    }

    override fun onSettingsChanged(config: SettingsConfig) {
        // Compares the key with the same strings used to build the entries and ignores any other
        // key. parentFragment must implement FragmentTransitionHelper, or the cast throws.
        when (config.key) {
            "Setup Wi-Fi Hotspot" -> {
                (parentFragment as FragmentTransitionHelper).showAddWifi()
            }
            "Configure APN" -> {
                (parentFragment as FragmentTransitionHelper).showApnList()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        actionBarMenuController?.hideActionBarMenu()
    }

    override fun onViewDetached() {

    }

    override fun handleResult(context: Context?, id: Int, data: String?) {

    }

    override fun resetState() {

    }

    override fun loadData() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isRefreshable(): Boolean {
        return false
    }

    /**
     * Returns a fixed title for any activity.
     */
    override fun getTitle(activity: FragmentActivity): String {
        return "Dash Cam Settings"
    }
}
