/*
 * Bottom-sheet dialog with a slider for the alert volume. Each slider change is rounded, sent to
 * SmartCamera and stored in shared preferences. The sheet is dismissed when it is swiped hidden or
 * its close icon is tapped.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.slider.Slider
import kotlin.math.roundToInt
import dalladex.lib.SmartCamera
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.util.SharedPrefUtil

class AlertVolumeFragment : BottomSheetDialogFragment() {

    /**
     * Dismisses the fragment when the sheet reaches the hidden state, so dragging it away ends the
     * dialog.
     */
    private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> {
                    dismiss()
                }
            }
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.fragment_alert_volume, null)
        dialog.setContentView(contentView)

        // The bottom-sheet behaviour sits on the layout params of the content view's parent. The
        // callback is attached only when that behaviour is a BottomSheetBehavior.
        val parent = contentView.parent as View
        val params = (parent).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior

        if (behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }

        contentView.findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }

        val slider = contentView.findViewById<Slider>(R.id.slider_volume)
        // The listener is attached before the initial value is set at 361, so setting that value
        // can also send it to the camera and store it again.
        slider.addOnChangeListener { _, value, _ ->
            SmartCamera.setVolume(activity, value.roundToInt())
            // The camera and the stored volume both get the rounded value: 7.6 sends and stores 8.
            activity?.let { SharedPrefUtil(it).getInstance(it).setAlertVolume(it,value.roundToInt()) }

        }

        slider.valueTo = 15f
        // 4.5f.roundToInt() is 5, so the range is 5 to 15, and the stored volume set below must
        // fall inside it.
        slider.valueFrom = 4.5f.roundToInt().toFloat()

        // Both !! operators throw a NullPointerException if no volume is stored or if no activity
        // is attached.
        val currentAlertVolume = activity?.let { SharedPrefUtil(it)
            .getInstance(it).getAlertVolume(it.applicationContext)!! }
        slider.value = currentAlertVolume?.toFloat()!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    interface DismissListener {

    }

}
