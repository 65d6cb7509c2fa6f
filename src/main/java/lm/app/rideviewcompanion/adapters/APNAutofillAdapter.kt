/*
 * Shows a list of APN option strings as tappable rows, reports a tapped option through the options
 * interface, and highlights the row whose text equals selectedApn. onCreateViewHolder inflates
 * each row, and its view holder records the row's initial styling. onBindViewHolder then either
 * applies the highlight or restores that recorded styling, because a recycled row may still carry
 * the highlight from an earlier position.
 */
package lm.app.rideviewcompanion.adapters

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dalladex.lib.sdk.R

import lm.app.rideviewcompanion.interfaces.APnOptionsInterface

class APNAutofillAdapter(
    private val activity: Activity?,
    private var optionsList: ArrayList<String>,
    private var apnOperationInterface: APnOptionsInterface,
    private val selectedApn: String?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each default is read once, when the row is inflated and before any highlight is applied, so
     * it holds the layout's own styling.
     */
    class APNAutofillViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemParent: LinearLayout = itemView.findViewById(R.id.apn_option_item_parent)
        val nameView: TextView = itemView.findViewById(R.id.apn_option_name)
        /**
         * The constant state is kept so that each unselected bind can build a new background
         * drawable from it.
         */
        val defaultBackground: Drawable.ConstantState? = itemParent.background?.constantState
        val defaultTextColors = nameView.textColors
        val defaultTextSize = nameView.textSize
        val defaultTypeface = nameView.typeface
        val defaultLetterSpacing = nameView.letterSpacing
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currHolder = holder as APNAutofillViewHolder
        val currApn = optionsList[position]
        currHolder.nameView.text = currApn
        // The listener is replaced on every bind, so a recycled row reports its current string,
        // not the one it showed before.
        currHolder.itemParent.setOnClickListener {
            apnOperationInterface.onApnOptionChanged(currApn)
        }

        // Highlight the currently selected APN
        if (currApn == selectedApn) {
            currHolder.nameView.setTextAppearance(R.style.TextAppearance_Material3_TitleMedium)
            // With a null activity the text style still changes, but the background is left as it
            // was.
            activity?.getColor(R.color.label_disabled)?.let {
                currHolder.itemParent.setBackgroundColor(it)
            }
        } else {
            currHolder.nameView.setTextColor(currHolder.defaultTextColors)
            // textSize is reported in pixels, so it is reapplied in pixels; for example, 16sp at a
            // scale of 2 is stored as 32, and setting 32 in sp would give 64px.
            currHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currHolder.defaultTextSize)
            currHolder.nameView.typeface = currHolder.defaultTypeface
            currHolder.nameView.letterSpacing = currHolder.defaultLetterSpacing
            currHolder.itemParent.background = currHolder.defaultBackground?.newDrawable()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.apn_option, parent, false)
        return APNAutofillViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return optionsList.size
    }

}
