/*
 * Presents a list of string choices for one APN setting in a bottom sheet; the list, title,
 * setting key and current choice are passed to the constructor. setupDialog inflates the sheet and
 * hands the list to APNAutofillAdapter, with this fragment as its APnOptionsInterface callback.
 * When a row reports a choice, onApnOptionChanged stores it, forwards it to the update listener
 * and dismisses. onDismiss then reports the key and the latest choice to any DismissListener.
 * onResume sizes the scroll view, so it depends on setupDialog having already assigned scrollView.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.APNAutofillAdapter
import lm.app.rideviewcompanion.interfaces.APNOptionsUpdateInterface
import lm.app.rideviewcompanion.interfaces.APnOptionsInterface

class APNOptionsListFragment(apnOptionsUpdateInterface: APNOptionsUpdateInterface, optionKey: String, label: String, optionsList: ArrayList<String>, selectedOption: String?) : BottomSheetDialogFragment(),APnOptionsInterface  {
    /**
     * Assigned in setupDialog; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var apnOptionsListView: RecyclerView
    var optionsList:ArrayList<String> = optionsList
    var label:String = label
    var optionKey: String = optionKey

    /**
     * Starts as the constructor's choice and is replaced only by onApnOptionChanged. If the sheet
     * is closed without a pick, onDismiss reports the original value, which may be null.
     */
    var selectedOption: String? = selectedOption
    /**
     * Assigned in setupDialog and read in onResume; if onResume ran first, the lateinit read would
     * throw.
     */
    lateinit var scrollView: ScrollView
    private var dismissListener: DismissListener? = null
    private var optionsUpdateListener: APNOptionsUpdateInterface = apnOptionsUpdateInterface
    /**
     * A drag to STATE_HIDDEN becomes a dismiss, so onDismiss still reports the key and choice.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> dismiss()
            }
        }
    }

    interface DismissListener {
        fun onOptionsDismissed(optionsKey:String,selectedOption: String?)
    }

    /**
     * The adapter calls this with the tapped option. The field is set before dismiss(), so the
     * value onDismiss reports is the new choice, not the old one.
     */
    public override fun onApnOptionChanged(selectedOption: String) {
        this.selectedOption = selectedOption
        optionsUpdateListener.onApnOptionsUpdated(selectedOption)
        dismiss()
    }
    /**
     * Calls the listener on every dismissal, including the close button and the drag to hidden,
     * not only after a selection.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onOptionsDismissed(optionKey,selectedOption)
    }

    override fun onResume() {
        super.onResume()
        // Skipped when the fragment is not attached to an activity, since both the window manager
        // and the density come from it.
        if(activity != null){

            val params: ViewGroup.LayoutParams = scrollView.layoutParams
            val displayMetrics = DisplayMetrics()
            val windowManager =  activity!!.getWindowManager()
            val display = windowManager.defaultDisplay
            display.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            // The screen height in pixels is divided by the density, and the result is assigned as
            // the scroll view height. For example, 2400 pixels at density 3.0 gives 800.
            val maxHeight = height / activity!!.resources.displayMetrics.density
            params.height = maxHeight.toInt()
            scrollView.layoutParams = params
        }
    }
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.bottom_sheet_apn_options, null)
        dialog.setContentView(contentView)
        val parent = contentView.parent as View
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(bottomSheetCallback)
        }
        val closeBtn:ImageView = contentView.findViewById(R.id.close)
        val modalLabel:TextView = contentView.findViewById(R.id.apn_option_label)
        modalLabel.text = this.label
        closeBtn.setOnClickListener {
            dismiss()
        }
        scrollView = contentView.findViewById(R.id.scroll_view)
        apnOptionsListView = contentView.findViewById(R.id.apn_option_list)
        apnOptionsListView.layoutManager = LinearLayoutManager(activity)
        // The adapter gets the current choice and this fragment as its callback, so row taps come
        // back through onApnOptionChanged.
        val adapter =
            APNAutofillAdapter(activity, optionsList, this,selectedOption)
        apnOptionsListView.adapter = adapter

    }

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
