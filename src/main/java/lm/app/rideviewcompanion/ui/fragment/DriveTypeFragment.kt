/*
 * Shows a driver-seat picker with two cards (left and right) and preselects the side already
 * stored by DataUtil. Each card click makes its own check icon visible and hides the other, so the
 * current choice lives only in those icon visibilities. The save button reads the choice back from
 * the icons and, when the network is connected, hands "LEFT" or "RIGHT" to the host activity
 * through SettingsUpdateInterface.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.interfaces.SettingsUpdateInterface
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.NetworkUtil

class DriveTypeFragment : BaseFragment() {

    /**
     * Set only inside the save handler, so reading it before the first save throws
     * UninitializedPropertyAccessException.
     */
    lateinit var drive_type: String
    var parentName = ""

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.select_drive, container, false)

        // Name of the screen that opened this one ("null" when no arguments were passed)
        parentName = arguments?.getString("parent").toString()

        // The !! calls throw if select_drive lacks any of these ids.
        val driverPositionLeft = rootView.findViewById<CardView>(R.id.layout_left_hand_drive)!!
        val driverPositionLeftSelect = rootView.findViewById<ImageView>(R.id.select_left_hand_drive)!!

        val driverPositionRight = rootView.findViewById<CardView>(R.id.layout_right_hand_drive)!!
        val driverPositionRightSelect = rootView.findViewById<ImageView>(R.id.select_right_hand_drive)!!

        val saveDetail = rootView.findViewById<Button>(R.id.btn_save_detail)!!

        // Callback interface
        val parentActivity = activity as SettingsUpdateInterface

        // DriverSeat position change
        driverPositionLeft.setOnClickListener {
            // The two handlers keep exactly one check icon visible, which is what the save handler
            // reads.
            driverPositionLeftSelect.visibility = View.VISIBLE
            driverPositionRightSelect.visibility = View.GONE
        }

        driverPositionRight.setOnClickListener {
            driverPositionLeftSelect.visibility = View.GONE
            driverPositionRightSelect.visibility = View.VISIBLE
        }

        // Save seat position selection
        saveDetail.setOnClickListener {
            // With no attached activity the click does nothing.
            activity?.let {
                // Offline, the host activity (which must implement MessageInterface) shows a
                // message and nothing is saved.
                if (!NetworkUtil.isNetworkConnected(it)) {
                    (it as MessageInterface).showInfoMessage(resources.getString(R.string.no_internet_access))
                } else {
                    // Any state other than a visible left icon counts as "RIGHT".
                    drive_type = if (driverPositionLeftSelect.visibility == View.VISIBLE) {
                        "LEFT"
                    } else {
                        "RIGHT"
                    }

                    // The flag is true unless opened from ProfileFragment, so a missing argument
                    // ("null") also gives true.
                    parentActivity.onSettingToggled(
                        drive_type,
                        parentName != "ProfileFragment")
                }
            }
        }

        // Find seat position to select the corresponding icon
        val driverSeatPosition = activity?.let { DataUtil().getDriverSeatSide(it) }
        // Null (including no activity) or empty stored side preselects left.
        if (driverSeatPosition.isNullOrEmpty()) {
            driverPositionLeftSelect.visibility = View.VISIBLE
        } else {
            // Case-sensitive match, so a stored "left" preselects the right icon.
            if (activity?.let { DataUtil().getDriverSeatSide(it) }.equals("LEFT", false)) {
                driverPositionLeftSelect.visibility = View.VISIBLE
            } else {
                driverPositionRightSelect.visibility = View.VISIBLE
            }
        }

        return rootView
    }

    override fun getTitle(activity: FragmentActivity): String {
        return "Driver Position"
    }

    /**
     * These overrides do nothing, and the screen is not refreshable.
     */
    override fun loadData() {}

    override fun resetState() {}

    override fun isRefreshable() = false

    override fun onViewDetached() {}

    override fun handleResult(context: Context?, requestCode: Int, content: String?) {}

    companion object
}
