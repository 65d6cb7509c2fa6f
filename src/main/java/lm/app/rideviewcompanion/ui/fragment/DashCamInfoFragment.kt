/*
 * Shows a full-width dialog of stored dash-cam details. The asset, camera and fleet identifiers,
 * the app version and the device model come from shared preferences. The package list comes from
 * the activity-scoped MainViewModel's trip-started event. setupDialog builds and fills the whole
 * view once, and onResume then widens the dialog's window.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import java.io.File
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.main.MainViewModel
import lm.app.rideviewcompanion.util.SharedPrefUtil

class DashCamInfoFragment : DialogFragment() {

    /**
     * Widening happens here rather than in setupDialog because by resume the dialog's window is
     * attached. Writing the modified attributes back to the window is what applies the
     * MATCH_PARENT width.
     */
    override fun onResume() {
        super.onResume()
        val window = dialog!!.window
        val layoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = layoutParams
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Scoping the ViewModel to the activity gives the same MainViewModel instance the host
        // activity holds. The !! throws if the fragment has no activity at this point.
        val mainViewModel = activity?.let { ViewModelProviders.of(it).get(MainViewModel::class.java) }!!
        val contentView = View.inflate(context, R.layout.fragment_dash_cam_info, null)
        dialog.setContentView(contentView)

        val assetIdTextView = contentView.findViewById<TextView>(R.id.asset_id)
        val cameraIdTextView = contentView.findViewById<TextView>(R.id.camera_id)
        val fleetIdTextView = contentView.findViewById<TextView>(R.id.fleet_id)
        val packageNameTextView = contentView.findViewById<TextView>(R.id.ridecam_package)
        val cameraAppVersionTextView = contentView.findViewById<TextView>(R.id.camera_app_version)
        val deviceModelTextView = contentView.findViewById<TextView>(R.id.device_model)
        contentView.findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        // A stored value replaces the view's text only if it is present and non-empty. A null or
        // empty preference leaves whatever text the layout defines.
        activity?.let { context ->
            SharedPrefUtil(context).getString(context, "dash_cam_asset_id")?.let {
                if (it.isNotEmpty()) {
                    assetIdTextView.text = it
                }
            }

            SharedPrefUtil(context).getString(context, "dash_cam_id")?.let {
                if (it.isNotEmpty()) {
                    cameraIdTextView.text = it
                }
            }

            SharedPrefUtil(context).getString(context, "dash_cam_fleet_id")?.let {
                if (it.isNotEmpty()) {
                    fleetIdTextView.text = it
                }
            }
        }

        // Package names are shown joined by the file separator
        val packagesList = mainViewModel.tripStartedEvent?.packages
        // Every element but the last is followed by a separator. So [a, b, c] becomes a/b/c where
        // the separator is a slash, a single package gets no separator, and a null or empty list
        // leaves the field unchanged.
        if (packagesList != null && packagesList.isNotEmpty()) {
            with(StringBuilder()) {
                for (index in 0 until packagesList.size - 1) {
                    append(packagesList[index]).append(File.separator)
                }
                if (packagesList.isNotEmpty()) {
                    append(packagesList[packagesList.size - 1])
                }
                packageNameTextView.text = this
            }
        }

        // The same rule as the identifier fields above applies: only a present, non-empty
        // preference overwrites the view.
        activity?.let { context ->
            SharedPrefUtil(context).getString(context, "dash_cam_version")?.let {
                if (it.isNotEmpty()) {
                    cameraAppVersionTextView.text = it
                }
            }

            SharedPrefUtil(context).getString(context, "dash_cam_device_model")?.let {
                if (it.isNotEmpty()) {
                    deviceModelTextView.text = it
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
