/*
 * Presents a bottom-sheet list for picking either a dash cam or a device, and reports the choice
 * to whichever listener the caller set. The caller sets showingDeviceInfo and the matching list
 * before the dialog is built, because setupDialog chooses the adapter once from them. Later
 * changes to the list contents are shown by calling refreshList. The fragment serves as the click
 * callback for both adapters. A pick is forwarded to the listener and then dismisses the sheet,
 * and dismissal ends in onDismiss notifying both listeners.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.progressindicator.CircularProgressIndicator
import dalladex.lib.DeviceInfo
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.DashCamInfoAdapter
import lm.app.rideviewcompanion.adapters.DeviceInfoAdapter
import lm.app.rideviewcompanion.interfaces.DashCamInfoInterface
import lm.app.rideviewcompanion.interfaces.DeviceInfoInterface
import lm.app.rideviewcompanion.main.MainViewModel
import lm.app.rideviewcompanion.pojo.DashCamInfo

class DashCamListFragment : BottomSheetDialogFragment(), DashCamInfoInterface, DeviceInfoInterface {

    private lateinit var progressBar: CircularProgressIndicator
    private lateinit var dashCamListView: RecyclerView

    /**
     * Null means no list was supplied: in dash-cam mode no adapter is attached and the progress
     * indicator stays hidden. An empty list shows the indicator.
     */
    var dashCamInfos: ArrayList<DashCamInfo>? = null
    var deviceInfos : ArrayList<DeviceInfo>? = null
    private var dashCamInfoAdapter:DashCamInfoAdapter? = null
    private var deviceInfoAdapter:DeviceInfoAdapter? = null

    interface OnDashCamSelectListener {
        fun onDashCamSelected(dashCamInfo:DashCamInfo)
        fun onDismiss()
        fun onCancel()
    }

    interface OnDeviceInfoSelectListener {
        fun onDeviceInfoSelected(dashCamInfo:DeviceInfo)
        fun onDismiss()
        fun onCancel()
    }

    var dashCamSelectListener:OnDashCamSelectListener? = null
    var deviceInfoSelectListener:OnDeviceInfoSelectListener? = null
    /**
     * Must be set before the dialog is set up, since it picks the adapter and also which adapter
     * refreshList notifies.
     */
    var showingDeviceInfo = false

    /**
     * Turns a fully hidden sheet into a dismissal, so a swipe-away also reaches onDismiss and the
     * listeners' onDismiss.
     */
    private val bottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }

    /**
     * Only acts while the fragment is visible. Before setupDialog has run, progressBar is
     * uninitialized and the adapters are null.
     */
    fun refreshList() {
        if (isVisible) {
            updateProgressVisibility()
            if (showingDeviceInfo) {
                deviceInfoAdapter?.notifyDataSetChanged()
            } else {
                dashCamInfoAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The indicator shows only for a non-null, empty dash-cam list. A null list, or one with
     * items, hides it.
     */
    fun updateProgressVisibility() {
        if (dashCamInfos != null && dashCamInfos!!.isEmpty()) {
            progressBar.show()
        } else {
            progressBar.hide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDeviceInfoReceived(dashCamInfo: DeviceInfo) {
        deviceInfoSelectListener?.onDeviceInfoSelected(dashCamInfo)
        dismiss()
    }

    /**
     * Called back from the list adapter on a pick. The listener gets the choice first, then
     * dismiss triggers onDismiss, so a caller sees onDashCamSelected followed by onDismiss.
     */
    override fun onDashCamInfoLoaded(dashCamInfo: DashCamInfo) {
        dashCamSelectListener?.onDashCamSelected(dashCamInfo)
        dismiss()
    }

    /**
     * Both listeners are notified whichever mode is active, so a caller that sets only one gets
     * only its own callbacks.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dashCamSelectListener?.onDismiss()
        deviceInfoSelectListener?.onDismiss()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView: View = View.inflate(context, R.layout.fragment_dash_cam_list, null)

        dialog.setContentView(contentView)
        val mainViewModel: MainViewModel =
            activity?.let {
                ViewModelProviders.of(it).get(MainViewModel::class.java)
            }!!

        // contentView's parent is the sheet container the dialog wrapped it in, so this lookup
        // needs setContentView above to have run first. The casts throw if that parent is not laid
        // out in a CoordinatorLayout.
        val layoutParams = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior is BottomSheetBehavior<*>) {
            val bottomSheetBehavior = behavior as BottomSheetBehavior<View>?
            bottomSheetBehavior?.setBottomSheetCallback(bottomSheetBehaviorCallback)
        }

        // Closing reports onCancel before dismissing, so a listener sees onCancel then onDismiss.
        // A pick, by contrast, sees the selection then onDismiss.
        contentView.findViewById<ImageView>(R.id.close).setOnClickListener {
            deviceInfoSelectListener?.onCancel()
            dashCamSelectListener?.onCancel()
            dismiss()
        }

        dashCamListView = contentView.findViewById(R.id.dash_cam_list)
        dashCamListView.layoutManager = LinearLayoutManager(activity)
        progressBar = contentView.findViewById(R.id.progress_bar)

        // Device mode attaches its adapter even when deviceInfos is null. Dash-cam mode attaches
        // none when dashCamInfos is null. Progress visibility is then set from the list as it
        // stands at setup.
        if (showingDeviceInfo) {
            deviceInfoAdapter = DeviceInfoAdapter(deviceInfos, this)
            dashCamListView.adapter = deviceInfoAdapter
        } else {
            if (dashCamInfos != null) {
                dashCamInfoAdapter = DashCamInfoAdapter(dashCamInfos!!, this)
                dashCamListView.adapter = dashCamInfoAdapter
            }
        }
        updateProgressVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
