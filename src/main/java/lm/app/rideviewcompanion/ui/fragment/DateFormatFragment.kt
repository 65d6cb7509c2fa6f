/*
 * Offers three date-and-time patterns in a bottom sheet, highlights the one currently stored, and
 * hands a tapped pattern to the host activity through SettingsUpdateInterface. Tapping a row, the
 * close icon or swiping the sheet away all end in dismiss. After that, onDismiss tells the
 * optional DismissListener. The pattern strings here must match exactly what DataUtil returns for
 * the highlight to appear.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.SettingsUpdateInterface
import lm.app.rideviewcompanion.util.DataUtil

class DateFormatFragment : BottomSheetDialogFragment() {
    /**
     * Dismissing on the hidden state makes a swipe-away run the same onDismiss path as the other
     * exits.
     */
    private val bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }
    /**
     * Optional. The caller sets it to learn that the sheet closed, whether or not a new format was
     * chosen.
     */
    var dismissListener: DismissListener? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDateFormatDismissed()
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView: View = View.inflate(context, R.layout.fragment_date_format, null)
        dialog.setContentView(contentView)

        // The sheet container wrapping contentView carries the BottomSheetBehavior, so this needs
        // setContentView to have run first. The casts throw if that container is not in a
        // CoordinatorLayout.
        val layoutParams = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior is BottomSheetBehavior<*>) {
            val bottomSheetBehavior = behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback)
        }

        contentView.findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }

        val tvDMY = contentView.findViewById<TextView>(R.id.tv_dmy)
        val tvMDY = contentView.findViewById<TextView>(R.id.tv_mdy)
        val tvYMD = contentView.findViewById<TextView>(R.id.tv_ymd)

        val llDMY = contentView.findViewById<LinearLayout>(R.id.ll_dmy)
        val llMDY = contentView.findViewById<LinearLayout>(R.id.ll_mdy)
        val llYMD = contentView.findViewById<LinearLayout>(R.id.ll_ymd)

        // The host activity must implement SettingsUpdateInterface; otherwise this cast throws
        // while the dialog is being built.
        val settingsUpdateInterface = activity as SettingsUpdateInterface

        // Each row sends its pattern before dismissing, so the setting change reaches the activity
        // ahead of onDateFormatDismissed.
        tvDMY.setOnClickListener {
            settingsUpdateInterface.onSettingUpdated("dd/MM/yyyy H:mm")
            dismiss()
        }

        tvMDY.setOnClickListener {
            settingsUpdateInterface.onSettingUpdated("MM/dd/yyyy H:mm")
            dismiss()
        }

        tvYMD.setOnClickListener {
            settingsUpdateInterface.onSettingUpdated("yyyy/MM/dd H:mm")
            dismiss()
        }

        // Highlight the currently selected date format
        activity?.let { context ->
            val dateFormat = DataUtil().getLocalDateFormat(context.applicationContext)

             // This is an exact string comparison, and only the matching row is recoloured white
             // on blue. A stored pattern matching none of the three leaves every row in its layout
             // colours.
             when (dateFormat) {
                 "dd/MM/yyyy H:mm" -> {
                     tvDMY.setTextColor(context.getColor(R.color.white))
                     llDMY.setBackgroundColor(context.getColor(R.color.blue))
                 }
                 "MM/dd/yyyy H:mm" -> {
                     tvMDY.setTextColor(context.getColor(R.color.white))
                     llMDY.setBackgroundColor(context.getColor(R.color.blue))
                 }
                 "yyyy/MM/dd H:mm" -> {
                     tvYMD.setTextColor(context.getColor(R.color.white))
                     llYMD.setBackgroundColor(context.getColor(R.color.blue))
                 }
             }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface DismissListener {
        fun onDateFormatDismissed()
    }
}
