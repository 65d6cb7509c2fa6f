/*
 * Shows a bottom sheet of actions for one APN, whose value and display name come from the "apn"
 * and "name" arguments. setupDialog inflates the layout and makes a drag to hidden dismiss the
 * sheet. It also wires every button to end with dismiss(). The select button reports the APN
 * straight to the host activity, while the edit button only records it in selectedApn. onDismiss
 * then hands that recorded value to the DismissListener, so setDismissListener has to be called
 * before the sheet closes.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.interfaces.APNOperationInterface

class APNOperationOptionsFragment : BottomSheetDialogFragment() {
    /**
     * Stays null unless the edit button is pressed while an APN argument exists; while it is null,
     * onDismiss does not call the listener.
     */
    private var selectedApn: String? = null
    private var dismissListener: DismissListener? = null

    /**
     * Turns a drag into the hidden state into an ordinary dismiss, so onDismiss runs the same way
     * it does for the close button.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> dismiss()
            }
        }
    }
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        selectedApn?.let { dismissListener?.onDismissed(it) }
    }
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val apn = arguments?.getString("apn")
        val name = arguments?.getString("name")
        val contentView = View.inflate(context,
            R.layout.fragment_apn_operation_options, null)
        dialog.setContentView(contentView)
        // The inflated view's parent is the sheet container from the bottom sheet dialog; its
        // CoordinatorLayout params carry the BottomSheetBehavior that the callback is attached to.
        val parent = contentView.parent as View
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(bottomSheetCallback)
        }
        val select_btn = contentView.findViewById<TextView>(R.id.prefer_apn)
        val edit_btn = contentView.findViewById<TextView>(R.id.edit_apn)
        val delete_btn = contentView.findViewById<TextView>(R.id.delete_apn)
        val apnNameLbl = contentView.findViewById<TextView>(R.id.tv_selected_apn_name)
        val closeBtn = contentView.findViewById<ImageView>(R.id.btn_close)

        closeBtn.setOnClickListener {
            dismiss()
        }
        // A missing "name" argument sets null here, which leaves the label empty.
        apnNameLbl.text = name

        // Requires the host to be MainActivity; any other host makes this cast throw
        // ClassCastException while the dialog is being set up.
        val apnOperations: APNOperationInterface = this.activity as MainActivity
        select_btn.setOnClickListener {
            if (apn != null) {
               apnOperations.onApnSelected(apn)
            }
            dismiss()
        }
        // The edited APN is handed to the dismiss listener once the sheet closes
        edit_btn.setOnClickListener {
            if (apn != null) {
                selectedApn = apn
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

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }
    interface DismissListener {
        fun onDismissed(apn: String)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
