/*
 * Shows a bottom sheet of actions for one APN, taken from the "apn" and "name" arguments. Each
 * action button forwards the APN straight to the host activity through APNOperationInterface and
 * then dismisses. It holds no state and has no dismiss listener, so an action's result reaches the
 * activity before the sheet closes.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.interfaces.APNOperationInterface

class APNOptionsFragment(
) : BottomSheetDialogFragment() {
    /**
     * Dismisses on STATE_HIDDEN, so dragging the sheet away ends the fragment the same way the
     * close button does.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> dismiss()
            }
        }
    }
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Either argument may be absent: a null name leaves the label empty, and a null apn makes
        // every action button only dismiss.
        val apn = arguments?.getString("apn")
        val name = arguments?.getString("name")
        val contentView = View.inflate(context,
            R.layout.fragment_apn_options, null)
        dialog.setContentView(contentView)
        // The sheet container is the inflated view's parent; its CoordinatorLayout params are
        // where the bottom sheet behavior lives.
        val parent = contentView.parent as View
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(bottomSheetCallback)
        }
        val select_btn = contentView.findViewById<TextView>(R.id.prefer_apn)
        val edit_btn = contentView.findViewById<TextView>(R.id.edit_apn)
        val delete_btn = contentView.findViewById<TextView>(R.id.delete_apn)
        val apnNameLbl = contentView.findViewById<TextView>(R.id.selected_apn_name)
        val closeBtn = contentView.findViewById<ImageView>(R.id.btn_close)

        closeBtn.setOnClickListener {
            dismiss()
        }
        apnNameLbl.text = name

        // The host must be MainActivity, or this cast throws ClassCastException during
        // setupDialog.
        val apnOperations: APNOperationInterface = this.activity as MainActivity
        select_btn.setOnClickListener {
            if (apn != null) {
                apnOperations.onApnSelected(apn)
            }
            dismiss()
        }
        edit_btn.setOnClickListener {
            if (apn != null) {
                apnOperations.onApnRemoved(apn)
            }
            dismiss()
        }
        delete_btn.setOnClickListener {
            if (apn != null) {
                apnOperations.onApnAdded(apn)
            }
            dismiss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
