/*
 * Presents a bottom sheet with a fixed list of time zones and passes the one the user picks to the
 * host activity. setupDialog inflates the layout, wires the close button and the sheet callback,
 * fills the list and stores the views. onResume then sizes the scroll view, so it depends on
 * setupDialog having run first. A choice arrives through onTimeZoneChosen, is forwarded and closes
 * the sheet. Every dismissal, whether from a choice, the close button or a swipe, notifies the
 * optional dismissListener.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.TimeZoneAdapter
import lm.app.rideviewcompanion.interfaces.SettingsUpdateInterface
import lm.app.rideviewcompanion.interfaces.TimezoneInterface
import lm.app.rideviewcompanion.pojo.TimeZoneItem
import lm.app.rideviewcompanion.util.DataUtil

class TimeZoneListFragment : BottomSheetDialogFragment(), TimezoneInterface {

    private lateinit var timezoneListView: RecyclerView
    private lateinit var settingsUpdateInterface: SettingsUpdateInterface
    private lateinit var scrollView: ScrollView
    /**
     * Stays null unless assigned from outside; when set, onDismiss notifies it after each
     * dismissal.
     */
    var dismissListener: DismissListener? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismissed()
    }

    interface DismissListener {
        fun onDismissed()
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity != null) {
            // Scroll view height: screen height in pixels divided by the display density
            val params = scrollView.layoutParams
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay
                    .getMetrics(displayMetrics)
            // For example, a screen 2400 pixels tall at density 3.0 gives 800, which is then
            // assigned as the height in pixels.
            params.height = (displayMetrics.heightPixels / activity.resources.displayMetrics.density).toInt()
            scrollView.layoutParams = params
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.fragment_time_zone_list, null)
        dialog.setContentView(contentView)
        // The cast expects the content's parent to sit in a CoordinatorLayout; its behavior is
        // checked to be a BottomSheetBehavior before the callback is attached.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
        val closeButton = contentView.findViewById<ImageView>(R.id.close)
        closeButton.setOnClickListener { dismiss() }
        scrollView = contentView.findViewById(R.id.scroll_view)
        timezoneListView = contentView.findViewById(R.id.timezone_list)
        timezoneListView.layoutManager = LinearLayoutManager(activity)
        val adapter: TimeZoneAdapter
        val timeZoneLists: java.util.ArrayList<TimeZoneItem>
        synchronized(DataUtil()) {
            timeZoneLists = java.util.ArrayList<TimeZoneItem>()
            // Nine fixed entries with Local first; the list is rebuilt each time the dialog is set
            // up.
            timeZoneLists.add(TimeZoneItem("Local", "Local", 0))
            timeZoneLists.add(TimeZoneItem("US/Pacific", "US/Pacific", -480))
            timeZoneLists.add(TimeZoneItem("US/Mountain", "US/Mountain", -420))
            timeZoneLists.add(TimeZoneItem("US/Central", "US/Central", -300))
            timeZoneLists.add(TimeZoneItem("US/Eastern", "US/Eastern", -240))
            timeZoneLists.add(TimeZoneItem("Australia/Perth", "Australia/Western (AWST)", 480))
            timeZoneLists.add(TimeZoneItem("Australia/Adelaide", "Australia/Central (ACST)", 570))
            timeZoneLists.add(TimeZoneItem("Australia/Melbourne", "Australia/Eastern (AEST)", 600))
            timeZoneLists.add(TimeZoneItem("UTC", "UTC", 0))

        }
        // The adapter also receives the current local time zone from DataUtil, or null when the
        // fragment has no activity.
        adapter = TimeZoneAdapter(activity, timeZoneLists, this, activity?.let {
            DataUtil().getLocalTimeZone(
                    it)
        })
        timezoneListView.adapter = adapter
        // The host activity must implement SettingsUpdateInterface, or this cast throws; it runs
        // once the adapter is in place.
        settingsUpdateInterface = activity as SettingsUpdateInterface
    }

    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        // Dragging the sheet fully down hides it, and dismiss then closes the dialog fragment,
        // which runs onDismiss.
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }
    }

    /**
     * Called by the adapter. It forwards the choice before dismissing, so the host activity gets
     * the choice before dismissListener is notified.
     */
    override fun onTimeZoneChosen(timeZoneItem: TimeZoneItem) {
        settingsUpdateInterface.onTimeZoneSelected(timeZoneItem)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
